/*
 * Supplies two networking inputs: a user agent from the platform WebView settings with a fixed
 * fallback, and an HTTP client engine that is either one set through injectCustomHttpClient or a
 * new OkHttp engine.
 */
package io.adn.sdk.internal.di.modules

import android.content.Context
import android.webkit.WebSettings

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

private const val DEFAULT_USER_AGENT =
    "Mozilla/5.0 (Linux; Android 12; Pixel 6 Build/SD1A.210817.023; wv) AppleWebKit/537.36 " +
        "(KHTML, like Gecko) Version/4.0 Chrome/94.0.4606.71 Mobile Safari/537.36"

/** 30 seconds in milliseconds */
private const val DEFAULT_REQUEST_TIMEOUT = 30_000L

/** 30 seconds in milliseconds */
private const val DEFAULT_SOCKET_TIMEOUT = 30_000L

internal fun provideUserAgent(context: Context): String {
    // runCatching turns any exception from the WebView lookup into a failure, so the constant is
    // returned instead of the error propagating.
    val userAgent = runCatching {
        WebSettings.getDefaultUserAgent(context)
    }
    return userAgent.getOrElse { DEFAULT_USER_AGENT }
}

/**
 * Set only by injectCustomHttpClient; it has an effect only if set before provideHttpClientEngine
 * runs.
 */
private var customHttpClientEngine: HttpClientEngine? = null

internal fun provideHttpClientEngine(): HttpClientEngine {
    return customHttpClientEngine ?: OkHttp.create {
    }
}

internal interface NetworkModule {
    /** HTTP client for network requests */
    val httpClient: HttpClient
}

fun injectCustomHttpClient(engine: HttpClientEngine) {
    customHttpClientEngine = engine
}
