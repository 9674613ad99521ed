/*
 * Ktor helpers for checking response status and setting per-request timeouts.
 */
package io.adn.sdk.internal.data.utils

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpStatusCode

/**
 * 200 until 400 spans 200..399, so 399 passes and 400 fails.
 */
fun HttpStatusCode.isSuccessOrRedirect(): Boolean = value in 200 until 400

/**
 * One value limits both the whole request and socket inactivity.
 */
fun HttpRequestBuilder.requestTimeoutMillis(millis: Long) {
    timeout {
        requestTimeoutMillis = millis
        socketTimeoutMillis = millis
    }
}
