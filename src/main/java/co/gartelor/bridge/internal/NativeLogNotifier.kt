package co.gartelor.bridge.internal

import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString

/**
 * Bridge that sends native logs to Unity.
 */
internal object NativeLogNotifier : (BridgeLogPayload) -> Unit {

    /**
     * Log payloads are forwarded to Unity's "OnNativeLog" receiver on the "GartelorLink" object.
     */
    override fun invoke(payload: BridgeLogPayload) {
        // Suppressed logs are dropped, not buffered, so Unity never receives them afterwards.
        if (!GartelorLinkBridge.playerQuitting) {
            // Serialization failures are dropped silently.
            runCatching { JsonConfig.json.encodeToString(payload) }
                .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnNativeLog", it) }
        }
    }
}
