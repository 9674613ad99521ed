package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenResult
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun LinkManager.handleScreenResult(result: InAppScreenResult) {
    // Refresh the state; a failed fetch is reported, and the result is handled either way.
    val state = fetchPostLinkStatus()
    // The failure is reported before the result is handled, and only a completed flow also records
    // a link_failed event.
    state.exceptionOrNull()?.let { error ->
        if (result is InAppScreenResult.Completed) {
            eventTracker.enqueueEvent("link_failed", buildJsonObject { put("reason", "state_fetch_failed") })
        }
        GartelorLink.invokeOnError(CoroutineBridge.toLinkError(error))
    }
    // Runs even when the fetch failed, so the screen result is never dropped.
    handleLinkingResult(result)
}
