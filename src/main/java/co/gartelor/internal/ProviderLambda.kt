/*
 * Returns a freshly built header map from headersBuilder on every call.
 */
package co.gartelor.internal

internal class ProviderLambda(
    private val headersBuilder: RequestHeaders
) : () -> Map<String, String> {

    override operator fun invoke(): Map<String, String> = headersBuilder.buildHeaders()
}
