/*
 * Serializable legal links choice that maps onto the SDK's LegalLinksSettings, with an extra
 * UNDEFINED constant that converts to null.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.LegalLinksSettings
import kotlinx.serialization.Serializable

@Serializable
enum class UnrealLegalLinksSettings {
    UNDEFINED,
    FIRST_LAYER_ONLY,
    SECOND_LAYER_ONLY,
    BOTH,
    HIDDEN;

    /**
     * Each constant except UNDEFINED maps to the SDK constant of the same name.
     */
    fun toLegalLinksSettings(): LegalLinksSettings? {
        return when (this) {
            UNDEFINED -> null
            FIRST_LAYER_ONLY -> LegalLinksSettings.FIRST_LAYER_ONLY
            SECOND_LAYER_ONLY -> LegalLinksSettings.SECOND_LAYER_ONLY
            BOTH -> LegalLinksSettings.BOTH
            HIDDEN -> LegalLinksSettings.HIDDEN
        }
    }
}
