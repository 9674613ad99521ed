package com.usercentrics.sdk

import kotlinx.serialization.Serializable

/**
 * PurposeListStyle defines the presentation of the purpose list.
 */
@Serializable
enum class PurposeListStyle {
    /**
     * Declaration order fixes each constant's ordinal.
     */
    BOXED,

    FLAT
}
