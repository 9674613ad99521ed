package com.usercentrics.sdk

import android.graphics.Typeface
import androidx.annotation.ColorInt

/**
 * How the banner looks and behaves; a null value keeps the settings' look and the defaults.
 */
class BannerSettings(
    val generalStyleSettings: GeneralStyleSettings? = null,
    val firstLayerStyleSettings: FirstLayerStyleSettings? = null
)

/**
 * disableSystemBackButton = true keeps the banner open on back.
 */
class GeneralStyleSettings(
    @ColorInt val textColor: Int? = null,
    @ColorInt val layerBackgroundColor: Int? = null,
    val toggleStyleSettings: ToggleStyleSettings? = null,
    val disableSystemBackButton: Boolean? = null,
    val font: Typeface? = null
)

class FirstLayerStyleSettings(
    val layout: UsercentricsLayout? = null
)

/**
 * Where the first layer opens: the whole screen, a sheet at the bottom, or a popup.
 */
sealed class UsercentricsLayout {
    object Full : UsercentricsLayout()
    object Sheet : UsercentricsLayout()
    data class Popup(val position: PopupPosition) : UsercentricsLayout()
}

enum class PopupPosition {
    CENTER,
    BOTTOM
}

class ToggleStyleSettings(
    @ColorInt val activeBackgroundColor: Int? = null,
    @ColorInt val inactiveBackgroundColor: Int? = null,
    @ColorInt val disabledBackgroundColor: Int? = null,
    @ColorInt val activeThumbColor: Int? = null,
    @ColorInt val inactiveThumbColor: Int? = null,
    @ColorInt val disabledThumbColor: Int? = null
)
