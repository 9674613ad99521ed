/*
 * Holds a copy of one service consent that kotlinx.serialization can encode, built from a
 * UsercentricsServiceConsent by the secondary constructor.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.UsercentricsConsentHistoryEntry
import com.usercentrics.sdk.UsercentricsServiceConsent
import kotlinx.serialization.Serializable

/**
 * The secondary constructor passes its arguments by position, so reordering these properties means
 * reordering that call too.
 */
@Serializable
data class UnrealServiceConsent(
    val templateId: String,
    val status: Boolean,
    val history: List<UsercentricsConsentHistoryEntry>,
    val dataProcessor: String,
    val version: String,
    val isEssential: Boolean,
    val _type: String,
    val category: String
) {
    /**
     * Copies each field one to one except the type, which becomes a string; for example, a type
     * whose ordinal is 1 is stored as "1".
     */
    constructor(serviceConsent: UsercentricsServiceConsent) : this(
        serviceConsent.templateId,
        serviceConsent.status,
        serviceConsent.history,
        serviceConsent.dataProcessor,
        serviceConsent.version,
        serviceConsent.isEssential,
        // The consent type is passed on as its ordinal, or "null" when absent
        serviceConsent.type?.ordinal.toString(),
        serviceConsent.category
    )
}
