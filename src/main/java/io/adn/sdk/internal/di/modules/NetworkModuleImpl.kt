/*
 * Lazily builds one shared Ktor HttpClient on the engine from provideHttpClientEngine. It adds a
 * user agent derived from the app context, JSON content negotiation and fixed timeouts.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.di.SdkInjector
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

internal class NetworkModuleImpl : NetworkModule {

    private val httpClientEngine by lazy { provideHttpClientEngine() }

    /**
     * Computed once, on the first build of the client, from the app context in sdkModule.
     */
    private val userAgent by lazy { provideUserAgent(SdkInjector.sdkModule.appContext) }

    override val httpClient: HttpClient by lazy {

        HttpClient(httpClientEngine) {

            install(UserAgent) { agent = userAgent }

            install(ContentNegotiation) {
                // ignoreUnknownKeys lets responses carry extra fields without failing
                // deserialization.
                json(Json { ignoreUnknownKeys = true })
            }

            install(HttpTimeout) {
                // 30,000 ms, that is 30 s, for both the whole request and socket inactivity; no
                // connect timeout is set here.
                val timeOutLong = 30_000L
                requestTimeoutMillis = timeOutLong
                socketTimeoutMillis = timeOutLong
            }
        }
    }
}
