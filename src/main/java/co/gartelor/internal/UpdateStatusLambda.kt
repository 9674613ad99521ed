/*
 * Clears the owner's linking URL by replacing its current state with a copy.
 */
package co.gartelor.internal

internal class UpdateStatusLambda(private val owner: LinkManager) {
    suspend operator fun invoke() {
        owner.currentState = owner.currentState.copy(linkingUrl = null)
    }
}
