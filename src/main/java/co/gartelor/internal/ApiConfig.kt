package co.gartelor.internal

import kotlinx.serialization.json.JsonObject

// Sends a request through [network], using a token from [parser].
internal class ApiConfig(
    private val network: HttpClient2,
    private val parser: AccessTokenProvider,
) {
    /**
     * Returns whatever executeWithRetry yields, typed Any?; parse and onError are handed to the
     * coroutine.
     */
    suspend fun requestParsed(
        path: String,
        method: HttpMethod2,
        body: Map<String, String>,
        parse: (JsonObject) -> ParseResult,
        onError: (Throwable) -> Unit,
    ): Any? {
        // The token is fetched once before the retry loop, so every retry reuses it.
        val publicKey = parser.fetchAccessToken()

        // The path doubles as the retry key (baseUrl) and the request path.
        return network.executeWithRetry(
            baseUrl = path,
            coroutine =
                ApiRequestCoroutine(
                    network,
                    publicKey,
                    path,
                    method,
                    null,
                    body,
                    parse,
                    null,
                    null,
                    onError,
                ),
        )
    }
}
