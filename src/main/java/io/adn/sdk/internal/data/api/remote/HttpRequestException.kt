package io.adn.sdk.internal.data.api.remote

/**
 * A response outside the accepted status range.
 */
class HttpRequestException(val statusCode: Int) : Exception("HTTP status $statusCode")
