/*
 * Runs when the app returns to the foreground for a given session ID. It returns at once when the
 * SDK status is Disabled. Otherwise it syncs the opt-out flag, may restart notification polling,
 * resumes periodic event sending and records the session change. It then stops if an in-app screen
 * or an initialization is in progress. Otherwise it refreshes the link status: routinely, or with
 * a verification fetch after a system browser visit.
 */
package co.gartelor.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status
import co.gartelor.link.api.debug
import co.gartelor.link.api.info
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class ForegroundRefreshCoroutine(
    private val linker: LinkManager,
    private val context: Context,
) : suspend (String) -> Unit {
    override suspend operator fun invoke(sessionId: String) {
        if (linker.currentState.status is Status.Disabled) {
            debug(linker.logger, "GartelorLink.Lifecycle", "Foreground refresh skipped - SDK is disabled")
            return
        }

        // The opt-out flag is synced before any event work below, and this runs even when the
        // refresh itself is later skipped.
        linker.keyValueStore.syncOptOutFlag(context)

        if (linker.currentState.status is Status.Linked) {
            // Polling restarts only for a linked status with messages pending.
            if (linker.notificationPoller.checkPendingMessages()) {
                linker.notificationPoller.start()
            }
        }

        linker.eventTracker.startPeriodicSending()

        linker.trackSessionChange("foreground", sessionId)

        // When both are true, the log names the in-app screen, because that check is made first.
        if (linker.webViewManager.currentSession != null || linker.syncing.get()) {
            val tag = if (linker.webViewManager.currentSession != null) "in-app screen" else "initialization"
            debug(linker.logger, "GartelorLink.Lifecycle", "Foreground refresh skipped - $tag in progress")
            return
        }

        if (!linker.browserOpened) {
            linker.refreshStatusIfNeeded()
        } else {
            // The flag is cleared before the fetch, so a failed verification is not retried on the
            // next foreground.
            linker.browserOpened = false
            info(linker.logger, "GartelorLink.Linking", "Foreground after system browser - verifying linked status")

            val result = linker.fetchPostLinkStatus()
            val e = result.exceptionOrNull()
            // On failure, a link_failed event with reason state_fetch_failed is queued and the
            // error is sent to the public error callback; success needs no further action here.
            if (e != null) {
                val buildJsonObject = buildJsonObject {
                    put("reason", "state_fetch_failed")
                }
                linker.eventTracker.enqueueEvent("link_failed", buildJsonObject)
                GartelorLink.invokeOnError(CoroutineBridge.toLinkError(e))
            }
        }
    }
}
