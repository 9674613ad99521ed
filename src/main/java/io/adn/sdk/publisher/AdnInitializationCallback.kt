package io.adn.sdk.publisher

/**
 * Callback de [AdnSdk.initialize]; se llama una vez, en el hilo principal.
 */
fun interface AdnInitializationCallback {
    fun onCompletion(status: AdnInitializationStatus)
}

enum class AdnInitializationStatus {
    Success,
    Failure,
}
