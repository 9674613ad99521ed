package io.adn.sdk.publisher

/**
 * Elemento de un anuncio que recibe un clic; [key] va en los diagnósticos.
 */
sealed class AdnClickElement(val key: String) {
    object Cta : AdnClickElement("cta")
    object StoreOverlay : AdnClickElement("store_overlay")
    object GoToStore : AdnClickElement("go_to_store")
    object BubbleOverlay : AdnClickElement("bubble_overlay")
    object MainMedia : AdnClickElement("main_media")
    object Close : AdnClickElement("close")
    object Privacy : AdnClickElement("privacy")
}
