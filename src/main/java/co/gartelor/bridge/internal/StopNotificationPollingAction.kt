/*
 * Stateless suspend wrapper, counterpart of StartNotificationPollingAction; it holds no state, so
 * one instance can serve repeated calls.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink

internal class StopNotificationPollingAction {
    /**
     * Suspends until GartelorLink.stopNotificationPolling returns.
     */
    suspend operator fun invoke() {
        GartelorLink.stopNotificationPolling()
    }
}
