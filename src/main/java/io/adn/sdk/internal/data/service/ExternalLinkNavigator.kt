package io.adn.sdk.internal.data.service

import android.net.Uri

/** Opens ad links outside the app; each call reports whether something was opened. */
internal interface ExternalLinkNavigator {
    fun open(uri: Uri): Boolean
    fun open(url: String): Boolean
    fun openDeeplink(url: String): Boolean
}
