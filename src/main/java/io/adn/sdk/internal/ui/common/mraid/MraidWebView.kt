/*
 * Hosts MRAID ad content in a WebView whose client reports events and load outcomes. Construction
 * applies fixed settings and installs the client. Load arms the client, loads a URL or raw HTML,
 * then suspends until the client publishes a result.
 */
package io.adn.sdk.internal.ui.common.mraid

import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import io.adn.sdk.internal.common.utils.isHttpUrl
import io.adn.sdk.internal.common.utils.isLocalFileUrl
import io.adn.sdk.internal.ui.common.design.view.BaseWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class MraidWebView(context: Context) : BaseWebView(context) {
    private val mraidWebViewClient = MraidWebViewClient(context)

    fun event(): SharedFlow<MraidWebViewEvent> = mraidWebViewClient.event

    init {
        initializeWebView()
    }

    private fun initializeWebView() {
        // This static setting turns off remote debugging for every WebView in the process, not
        // just this one.
        WebView.setWebContentsDebuggingEnabled(false)

        setJavaScriptEnabled(true)
        setZoomEnabled(false)
        setFileAndContentAccessEnabled(false)
        setAutoPlayMediaEnabled(true)
        setBackgroundColor(Color.TRANSPARENT)

        webViewClient = mraidWebViewClient
    }

    suspend fun load(
        content: String,
        awaitHtmlLoadEvent: Boolean,
    ): Result<Unit> =
        withContext(Dispatchers.Main) {
            // runCatching turns any thrown error, including a load failure rethrown by getOrThrow,
            // into a failed Result.
            runCatching {
                // Set before loading begins, so the client has its setting when page callbacks
                // arrive.
                mraidWebViewClient.awaitHtmlLoadEvent(awaitHtmlLoadEvent)

                when {
                    // Anything the helpers don't accept as an HTTP or local file URL is treated as
                    // markup.
                    content.isHttpUrl() || content.isLocalFileUrl() -> {
                        loadUrlContent(content)
                    }

                    else -> {
                        loadHtmlContent(content)
                    }
                }

                // Suspends until loadResult holds a non-null value, then unwraps it.
                mraidWebViewClient.loadResult.filterNotNull().first().getOrThrow()
            }
        }

    fun setupPlayableAnalytics(
        script: String,
        bridge: PlayableAnalyticsBridge,
    ) {
        addJavascriptInterface(bridge, "ADNPlayableAnalytics")

        // Without document-start script support the client injects the script itself
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            WebViewCompat.addDocumentStartJavaScript(this, script, ALL_ORIGINS)
            return
        }

        mraidWebViewClient.setInjectedScript(script)
    }
}
