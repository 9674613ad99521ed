/*
 * Builds bid-token error strings: a JSON object holding the SDK version and the error text,
 * Base64-encoded with toBase64. If building or encoding throws, a fixed pre-encoded constant is
 * returned, so every overload yields a string. A Throwable with no message is reported as "Unknown
 * error".
 */
package io.adn.sdk.internal.data.utils

import io.adn.sdk.internal.common.utils.toBase64
import io.adn.sdk.internal.domain.error.AdError
import org.json.JSONObject

private const val TOKEN_ERROR = "token_error"
private const val UNKNOWN_ERROR_BASE_64 = "eyJ0b2tlbl9lcnJvciI6ICJ1bmtnb25lIGVycm9yIn0="

@Suppress("SwallowedException", "TooGenericExceptionCaught")
fun bidTokenError(error: AdError): String = bidTokenError(error.toString())

@Suppress("SwallowedException", "TooGenericExceptionCaught")
fun bidTokenError(error: String): String =
    runCatching {
        JSONObject().apply {
            put("sdk_version", "4.30.0")
            put(TOKEN_ERROR, error)
        }.toBase64()
    }.getOrElse { UNKNOWN_ERROR_BASE_64 }

@Suppress("SwallowedException", "TooGenericExceptionCaught")
fun bidTokenError(error: Throwable): String =
    bidTokenError(error.message?.toString() ?: "Unknown error")
