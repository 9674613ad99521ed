/*
 * Wraps an injected Ktor HttpClient in suspend calls for an ad SDK's network traffic: bid
 * requests, remote init config, ad markup and file downloads, tracker pings, diagnostic and stream
 * event uploads, and an install-attribution callback. Each method builds one request, then checks
 * the status inside run. A failed status throws HttpRequestException carrying the numeric code.
 * Otherwise the method returns a decoded body, text, a byte channel or Unit. No state is shared
 * beyond the client, so callers may use the methods in any order.
 */
package io.adn.sdk.internal.data.api.remote

import io.adn.sdk.internal.data.dto.AdRequestBody
import io.adn.sdk.internal.data.dto.AdResponseDto
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.data.dto.RemoteInitConfigRequest
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import io.adn.sdk.internal.data.dto.toJsonObject
import io.adn.sdk.internal.data.utils.isSuccessOrRedirect
import io.adn.sdk.internal.data.utils.requestTimeoutMillis
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject

internal class RemoteDataSource(private val httpClient: HttpClient) {

    /**
     * Decodes a successful JSON response into AdResponseDto, and passes a null request body to
     * setBody unchanged.
     */
    suspend fun fetchAd(adRequestBody: AdRequestBody?) = this.httpClient.post {
        requestTimeoutMillis(60 * 1000L)

        url("https://bidder.sample-ads.example/rtb/adn/bid")

        contentType(ContentType.Application.Json)
        setBody(adRequestBody)
    }.run {
        val status = status
        // The order matters because 204 lies inside the 2xx success range and passes this first
        // check. The branch below turns it into a no-fill AdException instead of decoding an empty
        // body. For example, 500 gives HttpRequestException(500), 204 gives
        // AdException(NoFillError), and 200 is decoded.
        if (!status.isSuccess()) {
            throw HttpRequestException(status.value)
        } else if (status == HttpStatusCode.NoContent) {
            throw AdException(AdError.NoFillError)
        }

        this.body<AdResponseDto>()
    }

    suspend fun fetchRemoteInitConfig(
        url: String,
        body: RemoteInitConfigRequest,
    ): RemoteInitConfigResponse = this.httpClient.post {
        requestTimeoutMillis(60 * 1000L)

        url(url)

        contentType(ContentType.Application.Json)
        // Serializes the config through toJsonObject rather than sending the request object
        // directly.
        setBody(body.toJsonObject())
    }.run {
        val status = status
        if (!status.isSuccess()) {
            throw HttpRequestException(status.value)
        }

        this.body<RemoteInitConfigResponse>()
    }

    /**
     * Returns the whole body as a String. No requestTimeoutMillis is set, unlike the POST calls.
     */
    suspend fun loadAdContent(url: String) = this.httpClient.get {
        url(url)
    }.run {
        val status = status
        if (!status.isSuccess()) {
            throw HttpRequestException(status.value)
        }

        this.bodyAsText()
    }

    suspend fun loadAdFile(url: String) = this.httpClient.get {
        url(url)
    }.run {
        val status = status
        if (!status.isSuccess()) {
            throw HttpRequestException(status.value)
        }

        // Returns the body as a byte channel so the caller can stream the file instead of loading
        // it as text.
        this.bodyAsChannel()
    }

    suspend fun sendAdTracker(url: String) = this.httpClient.get {
        url(url)
        headers {
            append(HttpHeaders.Accept, "*/*")
        }
    }.run {
        val status = status

        // This is the only method that uses isSuccessOrRedirect instead of isSuccess. It returns
        // Unit and ignores the body.
        if (status.isSuccessOrRedirect().not()) {
            throw HttpRequestException(status.value)
        }
    }

    suspend fun sendDiagnosticEvents(eventsBody: List<DiagnosticEventBody>?) = this.httpClient.post {
        // Event uploads get a 12 * 1000 timeout, shorter than the 60 * 1000 used for ad and config
        // requests.
        requestTimeoutMillis(12 * 1000L)

        url("https://collector.sample-ads.example/sdk")

        contentType(ContentType.Application.Json)
        setBody(eventsBody)
    }.run {
        val status = status
        if (!status.isSuccess()) {
            throw HttpRequestException(status.value)
        }
    }

    suspend fun sendStreamEvents(eventsBody: List<JsonObject>?) = this.httpClient.post {
        requestTimeoutMillis(12 * 1000L)

        url("https://collector.sample-ads.example/sdk-signals")

        contentType(ContentType.Application.Json)
        setBody(eventsBody)
    }.run {
        if (!status.isSuccess()) {
            throw HttpRequestException(status.value)
        }
    }

    /**
     * This is a plain GET whose body is ignored. Only a non-2xx status raises
     * HttpRequestException.
     */
    suspend fun triggerAdnInstallAttributionCallback(url: String) = this.httpClient.get {
        url(url)
    }.run {
        val status = status
        if (!status.isSuccess()) {
            throw HttpRequestException(status.value)
        }
    }
}
