package io.adn.sdk.publisher

/**
 * Error público de carga o de visualización.
 */
sealed class AdnAdError(val errorCode: Int, val errorMessage: String) {
    object SdkNotInitialized : AdnAdError(1, "SDK not initialized")
    object SdkInitFailure : AdnAdError(2, "SDK initialization failed")
    object Timeout : AdnAdError(101, "Load timeout")
    object BadRequest : AdnAdError(102, "Bad request")
    object ServerError : AdnAdError(302, "Server error")
    object NoFill : AdnAdError(303, "No fill")
    class InternalError(code: Int) : AdnAdError(code, "Internal error $code")

    override fun toString(): String = "AdnAdError($errorCode, $errorMessage)"
}
