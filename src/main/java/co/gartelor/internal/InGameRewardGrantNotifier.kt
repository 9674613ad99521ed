/*
 * Wraps one reward grant in a no-argument function that hands that grant to the reward callback
 * each time it is invoked.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InGameRewardGrant

/**
 * Passes [grant] to the [GartelorLink.onInGameRewardGrantRequested] callback.
 */
internal class InGameRewardGrantNotifier(private val grant: InGameRewardGrant) : () -> Unit {
    override fun invoke() {
        GartelorLink.onInGameRewardGrantRequested.invoke(grant)
    }
}
