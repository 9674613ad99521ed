package com.usercentrics.sdk.ui.theme

import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import com.usercentrics.sdk.ToggleStyleSettings
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColorToggles

/**
 * Colors of the service toggles, one per state (active, inactive, disabled); the toggle style
 * settings win over the settings' customization.
 */
data class UCToggleTheme(
    @ColorInt val activeBackground: Int,
    @ColorInt val inactiveBackground: Int,
    @ColorInt val disabledBackground: Int,
    @ColorInt val activeThumb: Int,
    @ColorInt val inactiveThumb: Int,
    @ColorInt val disabledThumb: Int
) {
    val trackTint get() = states(activeBackground, inactiveBackground, disabledBackground)
    val thumbTint get() = states(activeThumb, inactiveThumb, disabledThumb)

    private fun states(active: Int, inactive: Int, disabled: Int) = ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(disabled, active, inactive)
    )

    companion object {
        fun create(colors: PredefinedUICustomizationColorToggles, settings: ToggleStyleSettings?) = UCToggleTheme(
            activeBackground = settings?.activeBackgroundColor ?: colors.activeBackground,
            inactiveBackground = settings?.inactiveBackgroundColor ?: colors.inactiveBackground,
            disabledBackground = settings?.disabledBackgroundColor ?: colors.disabledBackground,
            activeThumb = settings?.activeThumbColor ?: colors.activeIcon,
            inactiveThumb = settings?.inactiveThumbColor ?: colors.inactiveIcon,
            disabledThumb = settings?.disabledThumbColor ?: colors.disabledIcon
        )
    }
}
