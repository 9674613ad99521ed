package com.usercentrics.sdk

import android.graphics.Typeface
import androidx.annotation.ColorInt

/**
 * How the banner looks and behaves; a null value keeps the settings' look and the defaults.
 */
class BannerSettings(
    val generalStyleSettings: GeneralStyleSettings? = null,
    val firstLayerStyleSettings: FirstLayerStyleSettings? = null,
    val secondLayerStyleSettings: SecondLayerStyleSettings? = null,
    val variantName: String? = null
)

/**
 * disableSystemBackButton = true keeps the banner open on back.
 */
class GeneralStyleSettings(
    @ColorInt val textColor: Int? = null,
    @ColorInt val layerBackgroundColor: Int? = null,
    @ColorInt val layerBackgroundSecondaryColor: Int? = null,
    @ColorInt val linkColor: Int? = null,
    @ColorInt val tabColor: Int? = null,
    @ColorInt val bordersColor: Int? = null,
    val toggleStyleSettings: ToggleStyleSettings? = null,
    val logoImage: UsercentricsImage? = null,
    val legalLinks: LegalLinksSettings? = null,
    val disableSystemBackButton: Boolean? = null,
    @ColorInt val statusBarColor: Int? = null,
    val windowFullscreen: Boolean? = null,
    val font: Typeface? = null
)

/**
 * The first layer's look: overlayColor dims what lies behind the banner.
 */
class FirstLayerStyleSettings(
    val layout: UsercentricsLayout? = null,
    val headerImage: HeaderImageSettings? = null,
    val title: TitleSettings? = null,
    val message: MessageSettings? = null,
    val buttonLayout: ButtonLayout? = null,
    @ColorInt val backgroundColor: Int? = null,
    val cornerRadius: Int? = null,
    @ColorInt val overlayColor: Int? = null
)

class SecondLayerStyleSettings(
    val showCloseButton: Boolean? = null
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

sealed class UsercentricsImage {
    data class ImageUrl(val url: String) : UsercentricsImage()
}

/**
 * Which layers show the settings' legal links.
 */
enum class LegalLinksSettings {
    FIRST_LAYER_ONLY,
    SECOND_LAYER_ONLY,
    BOTH,
    HIDDEN
}

sealed class HeaderImageSettings {
    class ExtendedLogoSettings(val usercentricsImage: UsercentricsImage) : HeaderImageSettings()
    class LogoSettings(val usercentricsImage: UsercentricsImage, val alignment: SectionAlignment? = null, val height: Float? = null) :
        HeaderImageSettings()
    object Hidden : HeaderImageSettings()
}

enum class SectionAlignment {
    START,
    CENTER,
    END
}

class TitleSettings(
    val textSize: Float? = null,
    val alignment: SectionAlignment? = null,
    @ColorInt val color: Int? = null
)

class MessageSettings(
    val textSize: Float? = null,
    val alignment: SectionAlignment? = null,
    @ColorInt val textColor: Int? = null,
    @ColorInt val linkTextColor: Int? = null,
    val underlineLink: Boolean? = null
)

/**
 * The first layer's buttons, in the given order: a column, a row, or rows of a grid.
 */
sealed class ButtonLayout {
    class Column(val buttons: List<ButtonSettings>) : ButtonLayout()
    class Row(val buttons: List<ButtonSettings>) : ButtonLayout()
    class Grid(val buttons: List<List<ButtonSettings>>) : ButtonLayout()
}

class ButtonSettings(
    val type: ButtonType,
    val textSize: Float? = null,
    @ColorInt val textColor: Int? = null,
    @ColorInt val backgroundColor: Int? = null,
    val cornerRadius: Int? = null,
    val isAllCaps: Boolean? = null
)

enum class ButtonType {
    ACCEPT_ALL,
    DENY_ALL,
    MORE,
    SAVE
}
