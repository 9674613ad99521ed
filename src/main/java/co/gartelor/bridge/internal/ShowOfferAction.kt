package co.gartelor.bridge.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink

/**
 * Suspends until GartelorLink.showOffer returns, using the Context given at construction.
 */
internal class ShowOfferAction(private val context: Context) {

    suspend operator fun invoke() {
        GartelorLink.showOffer(context)
    }
}
