package com.usercentrics.sdk.ui.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import androidx.annotation.ColorInt

/**
 * A button of the banner; setup gives it its label, colors and action.
 */
class UCButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {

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
    SAVE
}
