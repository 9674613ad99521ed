package co.gartelor.internal

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.debug
import co.gartelor.link.api.error

/**
 * Owns the page-lifecycle + navigation-policy callbacks for [InAppScreenDialog]'s WebView.
 * Navigation targets off the allow-list are handed to [InAppScreenDialog.openExternal]; main-frame
 * load/render failures complete the flow result.
 */
internal class LinkWebViewClient(
    private val screen: InAppScreenDialog,
) : WebViewClient() {

    /**
     * Seeded with the screen's URL so errors that arrive before onPageStarted are still compared
     * against a known page.
     */
    private var currentUrl: String? = screen.url

    /**
     * Marks the screen as presented once any page finishes loading.
     */
    override fun onPageFinished(view: WebView, url: String) {
        screen.presented = true
    }

    /**
     * Tracks the latest main-frame URL that onReceivedError uses to decide whether an error is
     * fatal.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        currentUrl = url
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Subframe navigations are never intercepted; only top-level navigation goes through the
        // allow-list.
        if (!request.isForMainFrame) return false
        val url = request.url.toString()
        return if (UrlValidator.isAllowedHttpsUrl(url)) {
            // Allow-listed navigation inside the host view: let the WebView load it.
            false
        } else {
            // Returning true cancels the load in this WebView after handing the URL off.
            screen.openExternal(url)
            true
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame errors matter. Errors for a URL other than the current one, or aborted
        // loads, are not fatal.
        if (!request.isForMainFrame) return
        val urlString = request.url.toString()
        val description = error.description?.toString()
        // Snapshot of currentUrl. With no current URL yet, every main-frame error counts as fatal.
        val current = currentUrl
        // Example: with the current URL on a.html, an error for b.html is ignored. An error for
        // a.html is fatal unless its description contains ERR_ABORTED.
        val nonFatal = current != null &&
            (urlString != current || description?.contains("ERR_ABORTED", ignoreCase = true) == true)
        debug(
            screen.logger, TAG,
            "${screen.screenType} main-frame error (code=${error.errorCode}, fatal=${!nonFatal}, " +
                "description=$description, url=$urlString, current=$currentUrl)",
        )
        if (nonFatal) return
        // finish is posted to the main thread here. onRenderProcessGone calls it directly.
        screen.runOnMainThread {
            screen.finish(InAppScreenResult.Failed(description ?: "WebView error"))
        }
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        val crashed = detail.didCrash()
        error(screen.logger, TAG, "${screen.screenType} render process gone (crashed=$crashed)")
        // Detach the destroyed WebView before completing the flow.
        screen.releaseWebView()
        // Return true so the WebView “handles” it and the *host app* doesn't crash.
        // The flow then completes as a failure so the caller isn't left waiting.
        val reason = if (crashed) "WebView render process crashed" else "WebView render process was killed to reclaim memory"
        screen.finish(InAppScreenResult.Failed(reason))
        // Returning false would let the host process crash.
        return true
    }

    private companion object {
        const val TAG = "GartelorLink.WebView"
    }
}
