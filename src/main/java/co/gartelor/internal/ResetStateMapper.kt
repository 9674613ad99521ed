/*
 * Maps stored preferences to a copy with lastAccountId cleared, leaving every other field
 * unchanged.
 */
package co.gartelor.internal

internal object ResetStateMapper : (SdkPreferences) -> SdkPreferences {
    override fun invoke(state: SdkPreferences): SdkPreferences = state.copy(lastAccountId = "")
}
