/*
 * Request carrying an in-game reward grant, printed as Grant(value=...).
 */
package co.gartelor.internal

import co.gartelor.link.api.InGameRewardGrant

internal data class GrantReward(
    val value: InGameRewardGrant,
) : BaseRequest() {
    override fun toString(): String = "Grant(value=$value)"
}
