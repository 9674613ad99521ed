package com.usercentrics.sdk.models.settings

import androidx.annotation.ColorInt

/**
 * The banner's colors from the settings: primary for the accept button and active toggles.
 */
class PredefinedUICustomizationColor(
    @ColorInt val primary: Int,
    @ColorInt val text: Int,
    @ColorInt val layerBackground: Int,
    val toggles: PredefinedUICustomizationColorToggles
)

class PredefinedUICustomizationColorToggles(
    @ColorInt val activeBackground: Int,
    @ColorInt val inactiveBackground: Int,
    @ColorInt val disabledBackground: Int,
    @ColorInt val activeIcon: Int,
    @ColorInt val inactiveIcon: Int,
    @ColorInt val disabledIcon: Int
)
