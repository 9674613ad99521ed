/*
 * Deserializes the second-layer style option and maps it onto the SDK's SecondLayerStyleSettings;
 * showCloseButton is copied as is, so a missing value stays null.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.SecondLayerStyleSettings
import kotlinx.serialization.Serializable

@Serializable
public data class UnrealSecondLayerStyleSettings constructor(
    val showCloseButton: Boolean? = null,
) {
    fun toSecondLayerSettings(): SecondLayerStyleSettings {
        return SecondLayerStyleSettings(
            showCloseButton = showCloseButton
        )
    }
}
