/*
 * Preference updater that returns a copy with notificationPollingEnabled set to the captured flag,
 * leaving every other field unchanged.
 */
package co.gartelor.internal

internal class UpdateNotificationPollingLambda(private val enabled: Boolean) : (SdkPreferences) -> SdkPreferences {
    override fun invoke(preferences: SdkPreferences): SdkPreferences {
        return preferences.copy(notificationPollingEnabled = enabled)
    }
}
