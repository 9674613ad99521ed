package com.usercentrics.sdk.ui.extensions

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LocaleSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.ui.banner.ContentLocaleProvider
import kotlin.math.roundToInt

internal fun Float.dpToPx(context: Context): Float = this * context.resources.displayMetrics.density

internal fun Int.dpToPx(context: Context): Int = toFloat().dpToPx(context).roundToInt()

/**
 * "#RRGGBB", "#AARRGGBB" or the same without "#"; throws IllegalArgumentException on anything else.
 */
internal fun unsafeParseColor(hex: String): Int = Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")

/**
 * The color with its alpha replaced by alpha (0 to 1), e.g. "#102030".withAlpha(0.5f) is "#80102030".
 */
internal fun String.withAlpha(alpha: Float): String =
    "#%02X%s".format((alpha.coerceIn(0f, 1f) * 255).roundToInt(), removePrefix("#").takeLast(6))

/**
 * The description in the banner content's language, so a screen reader reads it in that language.
 */
internal fun View.setLocalizedContentDescription(description: String?) {
    val locale = ContentLocaleProvider.locale
    contentDescription = if (description == null || locale == null) description else SpannableString(description).apply {
        setSpan(LocaleSpan(locale), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Margins of an item in a list: horizontal on both sides, vertical above it, and below it too
 * when it is the last item.
 */
internal fun View.setRVMargins(horizontal: Int, vertical: Int, isLast: Boolean) {
    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
        setMargins(horizontal, vertical, horizontal, if (isLast) vertical else 0)
    }
}
