/*
 * Holds serializable button styling fields and converts them into the SDK's ButtonSettings,
 * producing null whenever no button type is set.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.ButtonSettings
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class UnrealButtonSettings(
    @Contextual
    val type: UnrealButtonType? = null,
    val textSize: Float? = null,
    val textColor: String? = null,
    val backgroundColor: String? = null,
    val cornerRadius: Float? = null,
    val isAllCaps: Boolean? = null
) {
    fun toButtonSettings(): ButtonSettings? {
        // A null type short-circuits the whole conversion to null, even if colors or sizes are
        // present; otherwise each field is mapped and isAllCaps passes through unchanged.
        return type?.let {
            return ButtonSettings(
                type = type.toButtonType(),
                textSize = textSize.optionalValueOrNull(),
                textColor = textColor.parseColor(),
                backgroundColor = backgroundColor.parseColor(),
                cornerRadius = cornerRadius.optionalValueOrNull()?.toInt(),
                isAllCaps = isAllCaps
            )
        }
    }
}
