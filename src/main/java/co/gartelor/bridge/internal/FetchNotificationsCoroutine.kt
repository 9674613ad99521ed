package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink

/**
 * Suspending wrapper so a coroutine can await GartelorLink.fetchNotifications.
 */
internal suspend fun fetchNotificationsCoroutine() {
    GartelorLink.fetchNotifications()
}
