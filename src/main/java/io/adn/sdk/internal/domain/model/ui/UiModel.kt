/*
 * Declares the UI's rendering and video states, the close button kinds and the four corner
 * positions.
 */
package io.adn.sdk.internal.domain.model.ui

import io.adn.sdk.internal.domain.error.AdException

internal sealed interface RenderingState {
    data object Progress : RenderingState
    data object Success : RenderingState
    /**
     * Failure keeps the AdException so that the cause can be reported.
     */
    data class Failure(val exception: AdException) : RenderingState
}

internal sealed interface VideoState {
    data object Playing : VideoState
    data class Paused(val positionMs: Long) : VideoState
    data object Finished : VideoState
}

internal enum class CloseButtonType {
    Close,
    GoToStore,
}

internal enum class LayoutPosition {
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight,
}
