/*
 * Maps preferences to a copy whose lastAccountId is the event's accountId, with all other fields
 * kept.
 */
package co.gartelor.internal

internal class StateCopyLambda(
    private val source: EventEntity,
) : (SdkPreferences) -> SdkPreferences {
    override fun invoke(preferences: SdkPreferences): SdkPreferences {
        return preferences.copy(lastAccountId = source.accountId)
    }
}
