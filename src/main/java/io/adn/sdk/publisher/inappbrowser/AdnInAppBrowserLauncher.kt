package io.adn.sdk.publisher.inappbrowser

/**
 * Navegador integrado del editor para los clics de anuncios nativos.
 */
interface AdnInAppBrowserLauncher {
    fun isInternalDeeplink(url: String): Boolean
    fun openInternalDeeplink(url: String)
    fun open(browser: AdnInAppBrowser)
}

/**
 * Página que el navegador integrado debe abrir; [clickNavigationIndex] cuenta los clics previos.
 */
class AdnInAppBrowser internal constructor(
    val url: String,
    val clickNavigationIndex: Int,
    internal val postClickTrackers: List<String>,
)
