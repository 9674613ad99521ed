/*
 * Produces a link status result by delegating once to the poller's handleTokenError.
 */
package co.gartelor.internal

internal class LinkStatusContinuation(
    private val poller: LinkPoller,
) {
    suspend fun invokeSuspend(): LinkStatusResult {
        return poller.handleTokenError()
    }
}
