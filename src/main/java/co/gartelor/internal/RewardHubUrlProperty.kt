/*
 * Exposes a ScreenState's rewardHubUrl as a function value, passing null through unchanged.
 */
package co.gartelor.internal

// Property reference to ScreenState.rewardHubUrl.
internal object RewardHubUrlProperty : (ScreenState) -> String? {
    override operator fun invoke(state: ScreenState): String? = state.rewardHubUrl
}
