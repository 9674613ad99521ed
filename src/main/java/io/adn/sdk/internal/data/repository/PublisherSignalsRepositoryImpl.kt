/*
 * Stores publisher signals in the local data source and lazily parses the signals-context string
 * into JSON, caching the result. Context writes and parsing take the same lock on this instance. A
 * parse therefore either finishes before a write, which then clears its result, or runs after the
 * write and reads the new value.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.domain.parser.PublisherSignalsPayloadParser
import io.adn.sdk.internal.domain.repository.PublisherSignalsRepository
import kotlinx.serialization.json.JsonObject

internal class PublisherSignalsRepositoryImpl(
    private val dataSource: PublisherSignalsDataSource,
    private val payloadParser: PublisherSignalsPayloadParser,
) : PublisherSignalsRepository {

    @Volatile
    private var cachedSignalsContextJson: JsonObject? = null

    override fun setSignals(values: Map<String, Any>) {
        dataSource.setSignals(values)
    }

    override fun setSignalsContext(value: String?) = synchronized(this) {
        dataSource.signalsContext = value
        cachedSignalsContextJson = null
    }

    override fun getSignalsContext(): String? = dataSource.signalsContext

    override fun setSignalsJson(value: String?) {
        dataSource.signalsJson = value
    }

    override fun getSignalsJson(): String? = dataSource.signalsJson

    override fun signalsMap(): Map<String, Any> = dataSource.signalsMap()

    override fun signalsContextJson(): JsonObject? {
        // This is a fast path with no lock. A missing or unparsable context leaves the cache null,
        // so it is parsed again on every call.
        cachedSignalsContextJson?.let { return it }

        return synchronized(this) { parseAndCacheSignalsContext() }
    }

    private fun parseAndCacheSignalsContext(): JsonObject? {
        // Checked again under the lock in case another thread cached a value while this one
        // waited.
        cachedSignalsContextJson?.let { return it }

        val raw = dataSource.signalsContext ?: return null
        val parsed = payloadParser.parse(raw).getOrNull()

        cachedSignalsContextJson = parsed
        return parsed
    }
}
