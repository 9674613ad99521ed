package co.gartelor.internal

internal object ResetStateMapper : (TokenState) -> TokenState {
    /**
     * Clears only lastAccountId; every other field is copied unchanged.
     */
    override fun invoke(state: TokenState): TokenState = state.copy(lastAccountId = null)
}
