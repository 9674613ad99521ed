/*
 * Copies a TokenState with lastAccountId set to the given value, or empty when null, and
 * endpointsBaseUrl cleared.
 */
package co.gartelor.internal

internal class SetValueLambda(
    private val value: String?,
) : (TokenState) -> TokenState {

    override fun invoke(old: TokenState): TokenState {
        return old.copy(
            lastAccountId = value.orEmpty(),
            endpointsBaseUrl = null,
        )
    }
}
