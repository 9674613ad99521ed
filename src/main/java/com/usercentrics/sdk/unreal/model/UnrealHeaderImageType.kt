/*
 * Header image kinds read by UnrealHeaderImageSettings, where UNDEFINED converts to null.
 */
package com.usercentrics.sdk.unreal.model

import kotlinx.serialization.Serializable

@Serializable
enum class UnrealHeaderImageType {
    UNDEFINED,
    EXTENDED,
    CUSTOM,
    HIDDEN
}
