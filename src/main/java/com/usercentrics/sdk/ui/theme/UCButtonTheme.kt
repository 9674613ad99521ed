package com.usercentrics.sdk.ui.theme

import androidx.annotation.ColorInt
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColor

/**
 * Accept all is filled with the primary color; the other buttons are a light tint of it with the
 * primary color as text.
 */
data class UCButtonTheme(
    @ColorInt val primaryBackground: Int,
    @ColorInt val primaryText: Int,
    @ColorInt val secondaryBackground: Int,
    @ColorInt val secondaryText: Int
) {
    companion object {
        private const val SECONDARY_ALPHA = 0x26000000

        fun createFrom(color: PredefinedUICustomizationColor) = UCButtonTheme(
            primaryBackground = color.primary,
            primaryText = color.layerBackground,
            secondaryBackground = color.primary and 0xFFFFFF or SECONDARY_ALPHA,
            secondaryText = color.primary
        )
    }
}
