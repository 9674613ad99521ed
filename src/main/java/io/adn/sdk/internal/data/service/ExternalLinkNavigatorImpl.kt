/*
 * Opens ad links from an Activity. Plain URLs go to a custom tab through launchCustomTab. Deep
 * links are started directly with startActivity. openDeeplink sends URLs that isIntentUrl accepts
 * through intent-scheme parsing, and sends all others through a plain ACTION_VIEW. It returns
 * whether the launch threw instead of letting the error escape.
 */
package io.adn.sdk.internal.data.service

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.adn.sdk.internal.common.utils.launchCustomTab
import io.adn.sdk.internal.common.utils.isIntentUrl
import io.adn.sdk.internal.common.utils.toUri

/**
 * Delegates URL opening to [launchCustomTab]. Deep link failures return `false` instead of throwing.
 */
@Suppress("TooGenericExceptionCaught")
internal class ExternalLinkNavigatorImpl(
    private val activity: Activity,
) : ExternalLinkNavigator {

    override fun open(uri: Uri): Boolean = activity.launchCustomTab(uri)

    override fun open(url: String): Boolean {
        // A URL that toUri cannot turn into a Uri yields false without launching anything.
        val uri = url.toUri() ?: return false
        return open(uri)
    }

    override fun openDeeplink(url: String): Boolean =
        runCatching {
            if (url.isIntentUrl()) {
                openIntentUri(url)
            } else {
                openUri(url)
            }
        }.isSuccess

    private fun openIntentUri(url: String) {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
            // An ad's link opens only what a browser could: no named component or selector.
            addCategory(Intent.CATEGORY_BROWSABLE)
            component = null
            selector = null
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app can handle the intent, its browser_fallback_url extra is opened instead.
            // Without that extra, the original exception propagates and openDeeplink returns
            // false.
            val fallbackUrl = intent.getStringExtra("browser_fallback_url") ?: throw e
            openUri(fallbackUrl)
        }
    }

    private fun openUri(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }
}
