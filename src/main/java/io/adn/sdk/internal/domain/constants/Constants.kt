package io.adn.sdk.internal.domain.constants

/**
 * Classes of the Nefta SDK; the bid token reports whether one of them is in the app.
 */
internal val DEFAULT_NEFTA_CLASS_NAMES: List<String> = listOf(
    "com.nefta.sdk.NeftaPlugin",
    "com.nefta.sdk.Nefta",
)
