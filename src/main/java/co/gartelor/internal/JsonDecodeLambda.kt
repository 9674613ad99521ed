package co.gartelor.internal

import kotlinx.serialization.serializer

// Decodes a [BaseMessage] from its JSON string.
internal object JsonDecodeLambda : Function1<String, BaseMessage> {
    /**
     * Throws if the string is not valid JSON for BaseMessage, subject to HttpClient2.json
     * settings.
     */
    override fun invoke(p1: String): BaseMessage =
        HttpClient2.json.decodeFromString(
            HttpClient2.json.serializersModule.serializer<BaseMessage>(),
            p1,
        )
}
