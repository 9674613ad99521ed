package io.adn.sdk.publisher

/**
 * Recibe el token de puja (o un token de error) exactamente una vez.
 */
fun interface AdnBidTokenCallback {
    fun onComplete(token: String)
}
