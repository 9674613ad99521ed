package com.usercentrics.sdk.ui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.usercentrics.sdk.ui.theme.UCThemeData

/**
 * A text of the banner, styled from the theme.
 */
class UCTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    fun styleTitle(theme: UCThemeData) = style(theme, theme.fonts.sizeTitle, theme.titleFontBold)

    fun styleBody(theme: UCThemeData, bold: Boolean = false) = style(theme, theme.fonts.sizeBody, bold)

    private fun style(theme: UCThemeData, size: Float, bold: Boolean) {
        setTextColor(theme.colorPalette.textColor)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setTypeface(theme.fonts.font, if (bold) Typeface.BOLD else Typeface.NORMAL)
        setLineSpacing(0f, theme.fonts.lineSpacingMultiplier)
    }
}
