/*
 * Reports a dismissed in-app screen to Unity's OnScreenDismissed handler on the GartelorLink
 * object. The result becomes a status string of completed, cancelled or failed, and only failures
 * carry an error object. The response is encoded to JSON and sent only while the player is not
 * quitting.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.bridge.GartelorLinkBridge

import com.unity3d.player.UnityPlayer

import kotlinx.serialization.encodeToString

internal object ScreenDismissedSender : (InAppScreenType, InAppScreenResult) -> Unit {
    override fun invoke(type: InAppScreenType, result: InAppScreenResult) {
        // Example: an OFFER screen that fails with reason r yields status "failed" and error code
        // "offerFailed" with message r, while completed and cancelled results carry a null error.
        val response = when (result) {
            is InAppScreenResult.Completed -> BridgeScreenDismissedResponse(type.value, "completed", null)
            is InAppScreenResult.Cancelled -> BridgeScreenDismissedResponse(type.value, "cancelled", null)
            is InAppScreenResult.Failed -> BridgeScreenDismissedResponse(
                type.value,
                "failed",
                BridgeErrorResponse(
                    when (type) {
                        // The error code is picked from the screen type and has one entry per
                        // InAppScreenType.
                        InAppScreenType.LINKING -> "linkingFailed"
                        InAppScreenType.REWARD_HUB -> "rewardHubFailed"
                        InAppScreenType.OFFER -> "offerFailed"
                    },
                    result.reason
                )
            )
        }
        // Serialization failures are dropped silently; only a successfully encoded payload reaches Unity.
        if (!GartelorLinkBridge.playerQuitting) {
            runCatching { JsonConfig.json.encodeToString(response) }
                .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnScreenDismissed", it) }
        }
    }
}
