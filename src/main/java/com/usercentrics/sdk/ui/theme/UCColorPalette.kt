package com.usercentrics.sdk.ui.theme

import androidx.annotation.ColorInt
import com.usercentrics.sdk.GeneralStyleSettings
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColor

/**
 * The banner's colors: the general style settings win over the settings' customization; borders
 * (of cards, and the footer's separator) are a light grey unless the general style gives them.
 */
data class UCColorPalette(
    @ColorInt val textColor: Int,
    @ColorInt val layerBackgroundColor: Int,
    @ColorInt val primaryColor: Int,
    @ColorInt val linkColor: Int,
    @ColorInt val tabsBorderColor: Int
) {
    companion object {
        fun createFrom(color: PredefinedUICustomizationColor, generalStyleSettings: GeneralStyleSettings?, linkColor: Int?) =
            UCColorPalette(
                textColor = generalStyleSettings?.textColor ?: color.text,
                layerBackgroundColor = generalStyleSettings?.layerBackgroundColor ?: color.layerBackground,
                primaryColor = color.primary,
                linkColor = generalStyleSettings?.linkColor ?: linkColor ?: color.primary,
                tabsBorderColor = generalStyleSettings?.bordersColor ?: DEFAULT_BORDER
            )

        private const val DEFAULT_BORDER = 0xFFDDDDDD.toInt()
    }
}
