package co.gartelor.bridge.internal

import android.content.Context

import co.gartelor.link.api.GartelorLink

/**
 * Suspends until GartelorLink.engage returns; callers need a coroutine scope.
 */
internal suspend fun engageLink(context: Context) {
    GartelorLink.engage(context)
}
