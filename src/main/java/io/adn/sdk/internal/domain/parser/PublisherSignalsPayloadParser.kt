package io.adn.sdk.internal.domain.parser

import kotlinx.serialization.json.JsonObject

internal interface PublisherSignalsPayloadParser {
    /** The JSON object in [payload], or a failure when it is not one. */
    fun parse(payload: String): Result<JsonObject>
}
