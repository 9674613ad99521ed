/*
 * Maps an InGameRewardGrant and each of its rewards into bridge payload classes, encodes them as
 * JSON and sends them to Unity's OnInGameRewardGrantRequested handler.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.bridge.GartelorLinkBridge

import com.unity3d.player.UnityPlayer

import kotlinx.serialization.encodeToString

internal object RewardGrantSender : (InGameRewardGrant) -> Unit {
    override fun invoke(p1: InGameRewardGrant) {
        val response = BridgeInGameRewardGrantResponse(
            p1.id,
            p1.timestamp,
            p1.rewards.map { reward -> BridgeInGameRewardResponse(reward.amount, reward.code) }
        )
        // Guarded by playerQuitting; a failed encode is caught by runCatching and produces no
        // message.
        if (!GartelorLinkBridge.playerQuitting) {
            runCatching { JsonConfig.json.encodeToString(response) }
                .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnInGameRewardGrantRequested", it) }
        }
    }
}
