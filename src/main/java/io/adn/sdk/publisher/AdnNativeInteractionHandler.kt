package io.adn.sdk.publisher

import android.view.View

/**
 * Handler para interacciones de AdnNativeAd en Compose.
 */
class AdnNativeInteractionHandler {
    /**
     * These callbacks stay null until something assigns them, and until then every notify call
     * does nothing.
     */
    internal var onAdElementClick: ((AdnClickElement) -> Unit)? = null
    internal var onMuteToggle: ((Boolean) -> Unit)? = null
    internal var onReleaseMediaPlayer: (() -> Unit)? = null

    /**
     * Añade un listener de clic a una vista nativa.
     */
    fun addClickableView(
        element: AdnClickElement,
        view: View
    ) {
        // This replaces any click listener the view already had, and a later call for the same
        // view with a different element overrides this one.
        view.setOnClickListener {
            notifyClick(element)
        }
    }

    fun notifyClick(element: AdnClickElement) { onAdElementClick?.invoke(element) }
    fun notifyMuteToggle(isMuted: Boolean) { onMuteToggle?.invoke(isMuted) }
    fun notifyReleaseMediaPlayer() { onReleaseMediaPlayer?.invoke() }
}
