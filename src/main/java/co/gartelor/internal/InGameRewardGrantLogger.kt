/*
 * Logs the id of each requested reward grant at debug level under the poll tag, and does nothing
 * else.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.debug

internal object InGameRewardGrantLogger : (InGameRewardGrant) -> Unit {
    override fun invoke(grant: InGameRewardGrant) {
        GartelorLink.logger.debug(
            "GartelorLink.Poll",
            "Reward grant requested: ${grant.id}",
        )
    }
}
