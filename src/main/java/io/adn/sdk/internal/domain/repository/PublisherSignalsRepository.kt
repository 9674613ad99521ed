/*
 * Declares two contracts: one keeps publisher signals as a map, a context string and a JSON
 * string; the other initializes and submits event JSON.
 */
package io.adn.sdk.internal.domain.repository

import kotlinx.serialization.json.JsonObject

internal interface PublisherSignalsRepository {
    fun setSignals(values: Map<String, Any>)
    fun setSignalsContext(value: String?)
    fun getSignalsContext(): String?
    fun setSignalsJson(value: String?)
    fun getSignalsJson(): String?
    fun signalsMap(): Map<String, Any>
    fun signalsContextJson(): JsonObject?
}

internal interface PublisherSignalsTracker {
    fun initialize()
    fun submit(eventJson: String)
}
