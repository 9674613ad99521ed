package co.gartelor.internal

import kotlinx.serialization.serializer

// Decodes a [BaseMessage] from its JSON string.
internal object JsonDecodeLambda : Function1<String, BaseMessage> {
    /**
     * Throws if the string is not valid JSON for BaseMessage, subject to HttpClient.json
     * settings.
     */
    override fun invoke(p1: String): BaseMessage =
        HttpClient.json.decodeFromString(
            HttpClient.json.serializersModule.serializer<BaseMessage>(),
            p1,
        )
}
