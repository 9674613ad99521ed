/*
 * Resolves the ad-services identifier by delegating once to the wrapped resolver.
 */
package co.gartelor.internal

internal class CoordinatorContinuation(
    private val service: AdServicesIdResolver,
) {
    suspend fun invokeSuspend(): AdServicesIdResult {
        return service.resolveAdServicesId()
    }
}
