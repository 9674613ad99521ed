/*
 * Parses the payload text as JSON and keeps it only when the root is an object; malformed text or
 * any other root gives a failed Result instead of a throw.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.domain.parser.PublisherSignalsPayloadParser
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

internal class PublisherSignalsPayloadParserImpl : PublisherSignalsPayloadParser {
    override fun parse(payload: String): Result<JsonObject> = runCatching { Json.parseToJsonElement(payload).jsonObject }
}
