package com.usercentrics.sdk.ui.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import androidx.annotation.ColorInt

/**
 * A button of the banner; setup gives it its label, colors and action. Until then it is a plain
 * grey button with dark text.
 */
class UCButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {
    init {
        isAllCaps = false
        setTextColor(DEFAULT_TEXT)
        background = GradientDrawable().apply {
            setColor(DEFAULT_BACKGROUND)
            cornerRadius = DEFAULT_CORNER_RADIUS_DP * resources.displayMetrics.density
        }
        val padding = (DEFAULT_PADDING_DP * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setup(settings: UCButtonSettings, onClick: () -> Unit) {
        text = settings.label
        isAllCaps = false
        gravity = Gravity.CENTER
        setTextColor(settings.textColor)
        background = GradientDrawable().apply {
            setColor(settings.backgroundColor)
            cornerRadius = settings.cornerRadiusDp * resources.displayMetrics.density
        }
        setOnClickListener { onClick() }
    }

    private companion object {
        const val DEFAULT_TEXT = 0xFF202124.toInt()
        const val DEFAULT_BACKGROUND = 0xFFE8EAED.toInt()
        const val DEFAULT_CORNER_RADIUS_DP = 8
        const val DEFAULT_PADDING_DP = 8
    }
}

data class UCButtonSettings(
    val type: UCButtonType,
    val label: String,
    @ColorInt val backgroundColor: Int,
    @ColorInt val textColor: Int,
    val cornerRadiusDp: Int
)

enum class UCButtonType {
    ACCEPT_ALL,
    DENY_ALL,
    MORE,
    SAVE,
    SUBSCRIBE
}
