package com.usercentrics.sdk.ui.theme

import androidx.annotation.ColorInt
import com.usercentrics.sdk.GeneralStyleSettings
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColor

/**
 * The banner's colors: the general style settings win over the settings' customization.
 */
data class UCColorPalette(
    @ColorInt val textColor: Int,
    @ColorInt val layerBackgroundColor: Int,
    @ColorInt val primaryColor: Int,
    @ColorInt val linkColor: Int
) {
    companion object {
        fun createFrom(color: PredefinedUICustomizationColor, generalStyleSettings: GeneralStyleSettings?, linkColor: Int?) =
            UCColorPalette(
                textColor = generalStyleSettings?.textColor ?: color.text,
                layerBackgroundColor = generalStyleSettings?.layerBackgroundColor ?: color.layerBackground,
                primaryColor = color.primary,
                linkColor = linkColor ?: color.primary
            )
    }
}
