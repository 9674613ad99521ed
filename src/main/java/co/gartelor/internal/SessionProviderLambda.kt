/*
 * Builds new RequestHeaders from the source's current fields on each call and throws if appContext
 * is null.
 */
package co.gartelor.internal

internal class SessionProviderLambda(
    private val source: LinkComponents,
) : Function0<RequestHeaders> {
    override fun invoke(): RequestHeaders {
        return RequestHeaders(
            source.appContext!!,
            source.config,
            source.deviceInfo,
        )
    }
}
