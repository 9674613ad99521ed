/*
 * Layout kinds UnrealButtonLayout maps onto ButtonLayout; UNDEFINED maps to no layout.
 */
package com.usercentrics.sdk.unreal.model

import kotlinx.serialization.Serializable

@Serializable
enum class UnrealButtonLayoutType {
    UNDEFINED,
    COLUMN,
    ROW,
    GRID;
}
