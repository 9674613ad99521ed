package io.adn.sdk.internal.common.model

/**
 * What [io.adn.sdk.internal.common.utils.analyzeUrl] found in a link.
 */
data class UrlInfo(
    val isLinkOpenable: Boolean,
    val isHttpUrl: Boolean,
    val isDeeplink: Boolean,
)
