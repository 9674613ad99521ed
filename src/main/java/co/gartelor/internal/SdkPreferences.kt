package co.gartelor.internal

import kotlinx.serialization.Serializable

/**
 * Settings persisted by the SDK, with their defaults.
 */
@Serializable
internal data class SdkPreferences(
    val version: Int = 1,
    val isLimitAdTracking: Boolean = false,
    val notificationPollingEnabled: Boolean = true,
    val messagesToken: String = "",
    val lastAccountId: String = "",
    val endpointsBaseUrl: String = "https://sdk.example/endpoints",
    val apiVersion: String = "v1",
    val linkingStrategy: String = "system_browser",
)
