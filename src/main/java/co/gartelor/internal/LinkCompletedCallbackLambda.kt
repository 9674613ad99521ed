/*
 * Passes the stored URL to GartelorLink's link-completed callback when invoked.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink

internal class LinkCompletedCallbackLambda(
    private val url: String,
) : Function0<Unit> {
    override fun invoke() {
        GartelorLink.onLinkCompleted.invoke(url)
    }
}
