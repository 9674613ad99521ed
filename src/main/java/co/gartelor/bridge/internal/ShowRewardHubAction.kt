package co.gartelor.bridge.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink

/**
 * Suspends until GartelorLink.showRewardHub returns, using the stored Context.
 */
internal class ShowRewardHubAction(private val context: Context) {

    suspend operator fun invoke() {
        GartelorLink.showRewardHub(context)
    }
}
