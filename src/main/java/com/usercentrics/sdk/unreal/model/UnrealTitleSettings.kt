/*
 * Serializable title styling converted into the SDK's TitleSettings, with size and color passed
 * through helper functions.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.TitleSettings
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class UnrealTitleSettings(
    @Contextual
    val alignment: UnrealSectionAlignment = UnrealSectionAlignment.UNDEFINED,
    val textSize: Float? = null,
    val textColor: String? = null,
) {
    fun toTitleSettings(): TitleSettings = TitleSettings(
        textSize = optionalValueOrNull(textSize),
        alignment = alignment.toSectionAlignment(),
        color = parseColor(textColor),
    )
}
