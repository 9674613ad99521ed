/*
 * A suspend function object that passes a stored pending URL to GartelorLink's completion
 * callback, clearing it first.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink

internal class PendingLinkCompletion(private val owner: LinkManager) : suspend () -> Unit {

    override suspend fun invoke() {
        val url = owner.pendingUrl
        if (url != null) {
            owner.pendingUrl = null
            GartelorLink.invokeOnLinkCompleted(url)
        }
    }
}
