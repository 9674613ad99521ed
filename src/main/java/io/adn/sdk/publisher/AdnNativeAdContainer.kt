package io.adn.sdk.publisher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

/**
 * Contenedor para composición de anuncios nativos con Jetpack Compose.
 *
 * @param ad El anuncio nativo a mostrar.
 * @param content Lambda con el contenido UI utilizando los metadatos del anuncio.
 */
@Composable
fun AdnNativeAdContainer(
    ad: AdnNativeAd,
    content: @Composable AdnNativeAdScope.() -> Unit
) {
    // The container recomposes each time the flow emits new rendering info, and nothing is drawn
    // while the value is null.
    val renderingInfo by ad.getRenderingInfoFlow().collectAsState()

    renderingInfo?.let { info ->
        val interactionHandler = remember(ad.getUuid()) {
            AdnNativeInteractionHandler().also {
                ad.prepareForInteraction(it)
            }
        }

        // A new scope is built only when the rendering info's uuid changes, and it reuses the
        // handler that is already wired to the ad.
        val scope = remember(info.uuid) {
            AdnNativeAdScope(info, interactionHandler)
        }

        // Keyed on the uuid too, so the views of another ad (or of its loaded media) never stay
        // in the place of this one's.
        key(info.uuid) { scope.content() }
    }
}
