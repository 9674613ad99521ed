/*
 * Serializable alignment choices, each converting to the matching SDK SectionAlignment except one.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.SectionAlignment
import kotlinx.serialization.Serializable

@Serializable
enum class UnrealSectionAlignment {
    UNDEFINED,
    START,
    CENTER,
    END;

    fun toSectionAlignment(): SectionAlignment? = when (this) {
        // Has no SDK counterpart, so conversion yields null.
        UNDEFINED -> null
        START -> SectionAlignment.START
        CENTER -> SectionAlignment.CENTER
        END -> SectionAlignment.END
    }
}
