package co.gartelor.internal

import kotlinx.serialization.decodeFromString

internal object ResponseDecoder : (String) -> RemoteConfigResponse {
    /**
     * Decoding uses the shared HttpClient.json instance, so its settings apply here.
     */
    override fun invoke(text: String): RemoteConfigResponse = HttpClient.json.decodeFromString(text)
}
