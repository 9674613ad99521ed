/*
 * Maps preferences to a copy whose isLimitAdTracking equals the flag given at construction.
 */
package co.gartelor.internal

internal class FlagUpdater(private val enabled: Boolean) : (SdkPreferences) -> SdkPreferences {
    override fun invoke(preferences: SdkPreferences): SdkPreferences {
        return preferences.copy(
            isLimitAdTracking = enabled,
        )
    }
}
