/*
 * Wraps the link-completed string in BridgeLinkCompletedResponse, encodes it as JSON and sends it
 * to OnLinkCompleted on Unity's GartelorLink object.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.bridge.GartelorLinkBridge

import com.unity3d.player.UnityPlayer

import kotlinx.serialization.encodeToString

internal object LinkCompletedSender : (String) -> Unit {
    override fun invoke(p1: String) {
        val response = BridgeLinkCompletedResponse(p1)
        // Skipped once the player is quitting; runCatching swallows encode errors.
        if (!GartelorLinkBridge.playerQuitting) {
            runCatching { JsonConfig.json.encodeToString(response) }
                .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnLinkCompleted", it) }
        }
    }
}
