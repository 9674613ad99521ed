package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink

/**
 * Starts notification polling through the SDK.
 */
internal class StartNotificationPollingAction {
    /**
     * Suspends until GartelorLink.startNotificationPolling returns.
     */
    suspend operator fun invoke() {
        GartelorLink.startNotificationPolling()
    }
}
