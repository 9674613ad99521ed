package co.gartelor.internal

import co.gartelor.link.api.InAppScreenType

internal object StartLinkingLambda {
    /**
     * Closes the linking screen of [link].
     */
    suspend operator fun invoke(
        link: LinkManager,
    ) {
        // Suspends until closeScreen returns; only the LINKING screen type is closed.
        link.closeScreen(InAppScreenType.LINKING)
    }
}
