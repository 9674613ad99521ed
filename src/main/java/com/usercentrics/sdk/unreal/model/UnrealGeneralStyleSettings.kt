/*
 * Receives style settings as JSON and converts them into the SDK's GeneralStyleSettings. Three
 * Android-only values are read from keys prefixed "android". Every property defaults to null, and
 * links to UNDEFINED, so keys missing from the JSON decode without error. The conversion runs each
 * color string through parseColor, delegates toggle and link settings to their own converters, and
 * passes the Boolean flags through unchanged.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.GeneralStyleSettings
import com.usercentrics.sdk.UsercentricsImage
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnrealGeneralStyleSettings(

    @SerialName("androidDisableSystemBackButton")
    val disableSystemBackButton: Boolean? = null,

    @SerialName("androidStatusBarColor")
    val statusBarColor: String? = null,

    @SerialName("androidWindowFullscreen")
    val windowFullscreen: Boolean? = null,

    val textColor: String? = null,

    val layerBackgroundColor: String? = null,

    val layerBackgroundSecondaryColor: String? = null,

    val linkColor: String? = null,

    val tabColor: String? = null,

    val bordersColor: String? = null,

    val toggleStyleSettings: UnrealToggleStyleSettings? = null,

    val logoImageUrl: String? = null,

    @Contextual
    val links: UnrealLegalLinksSettings = UnrealLegalLinksSettings.UNDEFINED

) {

    fun toGeneralStyleSettings(): GeneralStyleSettings {
        val color1 = statusBarColor.parseColor()
        // A logo URL that is empty or whitespace only, such as "  ", yields a null logoImage; any
        // other string becomes an ImageUrl.
        return GeneralStyleSettings(
            textColor = textColor.parseColor(),
            layerBackgroundColor = layerBackgroundColor.parseColor(),
            layerBackgroundSecondaryColor = layerBackgroundSecondaryColor.parseColor(),
            linkColor = linkColor.parseColor(),
            tabColor = tabColor.parseColor(),
            bordersColor = bordersColor.parseColor(),
            toggleStyleSettings = toggleStyleSettings?.toToggleStyleSettings(),
            logoImage = logoImageUrl
                ?.takeIf { it.isBlank().not() }
                ?.let {
                    UsercentricsImage.ImageUrl(logoImageUrl)
                },
            legalLinks = links.toLegalLinksSettings(),
            disableSystemBackButton = disableSystemBackButton,
            statusBarColor = color1,
            windowFullscreen = windowFullscreen
        )
    }
}
