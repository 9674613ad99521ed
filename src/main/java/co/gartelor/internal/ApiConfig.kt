package co.gartelor.internal

// Sends a request through [network], to the base URL from [parser].
internal class ApiConfig(
    private val network: HttpClient,
    private val parser: AccessTokenProvider,
) {
    /**
     * Sends [method] [path] with retries and parses the body with [parse].
     */
    suspend fun <T> request(path: String, method: HttpMethod, parse: (String) -> T): T =
        network.request(parser.urlComponents(), path, method, onSuccess = parse)

    /** One GET of the message stream after [token]. */
    suspend fun pollMessages(token: String?): PollResult = FetchTokenBlock(token, this)()
}
