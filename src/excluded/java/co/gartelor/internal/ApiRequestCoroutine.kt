/*
 * Bundles the settings of one HTTP request so a caller can run it later as a suspend call;
 * invoking it passes every stored value unchanged to client.sendRequest and returns that call's
 * Result.
 */
package co.gartelor.internal

internal class ApiRequestCoroutine(
    private val client: HttpClient,
    private val url: String,
    private val token: String,
    private val listener: HttpMethod,
    private val tag: String,
    private val headers: Map<String, String>,
    private val onSuccess: (String) -> Unit,
    private val onStart: () -> Unit,
    private val onFinish: () -> Unit,
    private val onError: (LinkFailure) -> Unit,
) {
    suspend operator fun invoke(it: Int): Result<Int> {
        // The callbacks are only forwarded here, so sendRequest decides when they fire.
        return client.sendRequest(
            url = url,
            token = token,
            listener = listener,
            tag = tag,
            headers = headers,
            onSuccess = onSuccess,
            onStart = onStart,
            onFinish = onFinish,
            onError = onError,
        )
    }
}
