package io.adn.sdk.publisher

/**
 * Ubicación de anuncio; [value] es el nombre que llevan los logs y los diagnósticos.
 */
enum class AdnAdPlacement(val value: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    NATIVE("native"),
}
