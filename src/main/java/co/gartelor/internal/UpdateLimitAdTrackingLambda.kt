package co.gartelor.internal

internal class UpdateLimitAdTrackingLambda(private val limitAdTracking: Boolean) : (SdkPreferences) -> SdkPreferences {
    /**
     * Returns a changed copy; the passed-in preferences object is left untouched.
     */
    override fun invoke(preferences: SdkPreferences): SdkPreferences {
        return preferences.copy(notificationPollingEnabled = limitAdTracking)
    }
}
