/*
 * Serializable enum of button kinds, each mapped one-to-one onto the same-named SDK ButtonType.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.ButtonType
import kotlinx.serialization.Serializable

@Serializable
enum class UnrealButtonType {
    ACCEPT_ALL,
    DENY_ALL,
    MORE,
    SAVE;

    /**
     * This when is exhaustive, so a new constant won't compile until it is mapped.
     */
    fun toButtonType(): ButtonType = when(this) {
        ACCEPT_ALL -> ButtonType.ACCEPT_ALL
        DENY_ALL -> ButtonType.DENY_ALL
        MORE -> ButtonType.MORE
        SAVE -> ButtonType.SAVE
    }
}
