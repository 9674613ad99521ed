/*
 * Deserializes message text settings and maps them onto the SDK's MessageSettings, passing
 * textSize and both colors through conversion helpers and copying underlineLink unchanged.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.MessageSettings
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public data class UnrealMessageSettings constructor(
    val textSize: Float? = null,
    @Contextual val alignment: UnrealSectionAlignment = UnrealSectionAlignment.UNDEFINED,
    val textColor: String? = null,
    val linkTextColor: String? = null,
    val underlineLink: Boolean? = null,
) {
    fun toMessageSettings(): MessageSettings {
        return MessageSettings(
            textSize = optionalValueOrNull(textSize),
            alignment = alignment.toSectionAlignment(),
            textColor = parseColor(textColor),
            linkTextColor = parseColor(linkTextColor),
            underlineLink = underlineLink
        )
    }
}
