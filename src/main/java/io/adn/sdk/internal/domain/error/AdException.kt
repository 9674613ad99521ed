/*
 * Defines AdException, which carries an AdError and uses the error's value as its message when
 * none is given, and maps any Throwable onto it.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.internal.data.api.remote.HttpRequestException
import io.adn.sdk.publisher.AdnAdError
import kotlinx.serialization.SerializationException

/**
 * An SDK failure carrying its [AdError].
 */
open class AdException(val error: AdError, message: String? = null) : Exception(message ?: error.value) {
    fun toExternalError(): AdnAdError = error.toExternalError()
}

/**
 * An AdException is returned unchanged; any other throwable keeps its message under the matching
 * AdError, or UnknownError when none matches.
 */
internal fun Throwable.toAdException(): AdException = when (this) {
    is AdException -> this
    is HttpRequestException -> AdException(AdError.HttpRequestError, message)
    is SerializationException, is IllegalArgumentException -> AdException(AdError.ParseResponseError, message)
    else -> AdException(AdError.UnknownError, message)
}
