package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

/**
 * JSON message sent by [ScreenPresentedNotifier]
 * via `UnityPlayer.UnitySendMessage("GartelorLink", "OnScreenPresented", ...)`.
 */
@Serializable
data class BridgeScreenPresentedResponse(
    val screen: String,
)
