package io.adn.sdk.publisher

/**
 * Identificadores y precio del anuncio cargado.
 */
data class AdnAdInfo(
    val adId: String?,
    val campaignId: String?,
    val creativeId: String?,
    val price: Double?,
)
