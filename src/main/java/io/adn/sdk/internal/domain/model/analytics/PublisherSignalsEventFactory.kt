/*
 * Builds publisher-signal events: the lifecycle helpers return fixed JSON strings naming the
 * event, while fromPayload merges the signals context into the given JSON, then stamps it with the
 * current UTC time and the current session context.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.domain.repository.PublisherSignalsRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository

import kotlinx.serialization.json.JsonObject

internal class PublisherSignalsEventFactory(
    private val publisherSignalsRepository: PublisherSignalsRepository,
    private val sdkSessionRepository: SdkSessionRepository,
) {
    fun appForegroundPayload(): String = createEventPayload("app_foreground")

    fun appBackgroundPayload(): String = createEventPayload("app_background")

    fun fromPayload(payload: JsonObject): PublisherSignalsEvent =
        PublisherSignalsEvent(
            enrichPayloadWithContext(payload),
            utcNow(),
            sdkSessionRepository.currentSessionContext,
        )

    private fun createEventPayload(name: String): String = """{"name":"$name"}"""

    // Payload keys take precedence over context keys.
    private fun enrichPayloadWithContext(payload: JsonObject): JsonObject {
        // With no context available, the payload is returned unchanged.
        val context = publisherSignalsRepository.signalsContextJson() ?: return payload
        // For example, context {a:1,b:2} plus payload {b:3} gives {a:1,b:3}.
        return JsonObject(context + payload)
    }
}
