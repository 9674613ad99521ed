package io.adn.sdk.publisher

/**
 * Petición de carga de un anuncio.
 */
sealed class AdnAdRequest(val placement: AdnAdPlacement, val timeout: AdnLoadTimeout) {
    /**
     * Anuncio ganado en una puja de mediación: [serverData] es el anuncio que trae la puja.
     */
    class AdBidRequest(
        placement: AdnAdPlacement,
        val serverData: String,
        timeout: AdnLoadTimeout,
    ) : AdnAdRequest(placement, timeout)
}

/**
 * Tiempo máximo de carga.
 */
enum class AdnLoadTimeout(val millis: Long) {
    MEDIATION(30_000L),
}

val AdnAdRequest.timeoutMs: Long
    get() = timeout.millis
