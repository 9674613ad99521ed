/*
 * Holds optional banner style settings in a serializable form and maps them onto the SDK's
 * BannerSettings.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.BannerSettings
import kotlinx.serialization.Serializable

@Serializable
data class UnrealBannerSettings(
    val generalStyleSettings: UnrealGeneralStyleSettings? = null,
    val firstLayerStyleSettings: UnrealFirstLayerStyleSettings? = null,
    val secondLayerStyleSettings: UnrealSecondLayerStyleSettings? = null,
    val variantName: String? = null,
) {
    /**
     * Each nested style object is converted only when present, so a null section stays null;
     * variantName passes through unchanged.
     */
    fun toBannerSettings(): BannerSettings {
        return BannerSettings(
            generalStyleSettings = generalStyleSettings?.toGeneralStyleSettings(),
            firstLayerStyleSettings = firstLayerStyleSettings?.toFirstLayerSettings(),
            secondLayerStyleSettings = secondLayerStyleSettings?.toSecondLayerSettings(),
            variantName = variantName
        )
    }
}
