package co.gartelor.bridge.internal

import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString

/**
 * Sends the screen-presented message from native code to Unity,
 * unless [GartelorLinkBridge] has Unity messages suppressed.
 */
internal object ScreenPresentedNotifier : (InAppScreenType) -> Unit {

    override fun invoke(type: InAppScreenType) {
        // The payload is built before the suppression check, so it is created even when nothing is
        // sent.
        val payload = BridgeScreenPresentedResponse(screen = type.value)
        // When suppressed, the message is skipped entirely, not queued for later delivery.
        if (!GartelorLinkBridge.playerQuitting) {
            // Serialization failures are dropped silently.
            runCatching { JsonConfig.json.encodeToString(payload) }
                .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnScreenPresented", it) }
        }
    }
}
