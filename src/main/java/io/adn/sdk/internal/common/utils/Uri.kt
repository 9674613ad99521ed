/*
 * Classifies URL strings and Uris by scheme and host, and builds a UrlInfo saying whether a link
 * can be opened, uses http(s), or is a deeplink.
 */
package io.adn.sdk.internal.common.utils

import android.net.Uri
import io.adn.sdk.internal.common.model.UrlInfo
import java.net.URLEncoder

private const val BLANK_URL = "about:blank"
private const val MARKET_ANDROID_COM = "market.android.com"
private const val PLAY_GOOGLE_COM = "play.google.com"

fun String?.isIntentUrl() = toUri()?.scheme == "intent"

internal fun String?.isLocalFileUrl() = this?.startsWith("file://") ?: false

internal fun String?.isHttpUrl() = toUri()?.isHttpUrl() ?: false

internal fun String?.toUri() = this?.let {
    try {
        Uri.parse(it)
    } catch (ignore: Throwable) {
        null
    }
}

internal fun Uri.isMraid() = scheme == "mraid"

internal fun Uri.isAppStoreUrl() = PLAY_GOOGLE_COM == host || MARKET_ANDROID_COM == host || "market" == scheme

/**
 * Any non-http(s) scheme, such as mraid or intent, counts as a deeplink, as do store links even
 * over https.
 */
internal fun Uri.isDeeplinkUrl() = isAppStoreUrl() || !isHttpUrl()

internal fun Uri.isExternalUrl() = isHttpUrl() || isAppStoreUrl()

internal fun Uri.isHttpUrl() = "http" == scheme || "https" == scheme

/**
 * Encoding failures give an empty string.
 */
internal fun String.urlEncode() = runCatching {
    URLEncoder.encode(this, "UTF-8")
}.getOrElse { "" }

internal fun String?.analyzeUrl() = runCatching {
    // Null, empty or about:blank input, and any parse failure, give an all-false UrlInfo.
    if (isNullOrEmpty() || this == BLANK_URL) {
        UrlInfo(false, false, false)
    } else {
        val uri = Uri.parse(this)
        UrlInfo(
            isLinkOpenable = uri.scheme.isNullOrEmpty().not(),
            isHttpUrl = uri.isHttpUrl(),
            isDeeplink = uri.isDeeplinkUrl()
        )
    }
}.getOrElse { UrlInfo(false, false, false) }
