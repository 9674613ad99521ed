/*
 * Carries first-layer banner style settings in serializable form and maps them onto the SDK's
 * FirstLayerStyleSettings in one call. Each nested setting is converted by its own method only
 * when present, and both color strings pass through parseColor.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.FirstLayerStyleSettings
import com.usercentrics.sdk.ui.extensions.withAlpha
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Every field except overlayAlpha defaults to null, so a missing key leaves that SDK setting null;
 * overlayAlpha defaults to 1f.
 */
@Serializable
data class UnrealFirstLayerStyleSettings(
    @Contextual
    val layout: UnrealUsercentricsLayout? = null,
    val headerImage: UnrealHeaderImageSettings? = null,
    val title: UnrealTitleSettings? = null,
    val message: UnrealMessageSettings? = null,
    val buttonLayout: UnrealButtonLayout? = null,
    val backgroundColor: String? = null,
    val cornerRadius: Float? = null,
    val overlayColor: String? = null,
    val overlayAlpha: Float = 1f,
) {
    fun toFirstLayerSettings(): FirstLayerStyleSettings {
        // The Float corner radius becomes an Int by truncation toward zero, so 8.9 gives 8. A null
        // overlayColor skips withAlpha through the safe call.
        return FirstLayerStyleSettings(
            layout = layout?.toUsercentricsLayout(),
            headerImage = headerImage?.toHeaderImageSettings(),
            title = title?.toTitleSettings(),
            message = message?.toMessageSettings(),
            buttonLayout = buttonLayout?.toButtonLayout(),
            backgroundColor = parseColor(backgroundColor),
            cornerRadius = optionalValueOrNull(cornerRadius)?.toInt(),
            // The overlay alpha is merged into the overlay color before parsing
            overlayColor = parseColor(overlayColor?.withAlpha(overlayAlpha))
        )
    }
}
