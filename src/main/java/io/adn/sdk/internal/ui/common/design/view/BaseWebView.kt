/*
 * Wraps a WebView that loads HTML strings or URLs, switches settings on or off, and passes touches
 * to a GestureHandler that holds the click, touch and swipe callbacks. The handler is created on
 * the first call to observeUserInteraction. clearUserInteraction drops it, and destroy calls
 * clearUserInteraction while tearing the view down.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import io.adn.sdk.internal.ui.common.model.ClickPosition

/**
 * The superclass gets the application context rather than the context passed in.
 */
internal open class BaseWebView(context: Context) : WebView(context.applicationContext) {
    private var gestureHandler: GestureHandler? = null

    fun clearUserInteraction() {
        gestureHandler?.clear()
        gestureHandler = null
        setOnTouchListener(null)
    }

    override fun destroy() {
        // Teardown runs inside runCatching, so a failure while detaching still reaches
        // super.destroy().
        runCatching {
            (parent as? ViewGroup)?.removeView(this)
            removeAllViews()
            // Swapping in a plain WebViewClientCompat drops the previous client's callbacks before
            // the view is destroyed.
            webViewClient = WebViewClientCompat()
            clearUserInteraction()
        }
        super.destroy()
    }

    /**
     * The base URL gives the HTML an https origin that relative URLs resolve against; the history
     * URL is null.
     */
    fun loadHtmlContent(html: String) = loadDataWithBaseURL(
        "https://appassets.androidplatform.net",
        html,
        "text/html",
        "utf-8",
        null
    )

    fun loadUrlContent(url: String) {
        loadUrl(url)
    }

    fun observeUserInteraction(
        onTouch: () -> Unit,
        onClick: (ClickPosition) -> Unit,
        onSwipe: (Double) -> Unit,
    ) {
        // The handler and touch listener are built only once, so repeated calls only replace the
        // callbacks.
        gestureHandler = gestureHandler ?: GestureHandler(context).also { handler ->
            setOnTouchListener { _, event ->
                handler.onTouchEvent(event)
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // receives clicks itself.
                false
            }
        }

        gestureHandler?.setCallbacks(onTouch, onClick, onSwipe)
    }

    fun sendJs(js: String) {
        // Scripts sent while the view is not VISIBLE are silently dropped.
        if (visibility == VISIBLE) {
            Log.d("WebView", "js $js")
            loadUrl("javascript:$js")
        }
    }

    fun setAutoPlayMediaEnabled(enabled: Boolean) {
        settings.mediaPlaybackRequiresUserGesture = !enabled
    }

    fun setFileAndContentAccessEnabled(enabled: Boolean) {
        settings.apply {
            allowFileAccess = enabled
            allowContentAccess = enabled
        }
    }

    fun setJavaScriptEnabled(enabled: Boolean) {
        settings.apply {
            javaScriptEnabled = enabled
            // DOM storage follows the JavaScript flag.
            domStorageEnabled = enabled
        }
    }

    fun setZoomEnabled(enabled: Boolean) {
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        isHorizontalScrollBarEnabled = enabled
        isVerticalScrollBarEnabled = enabled
        isScrollContainer = enabled
        settings.apply {
            setSupportZoom(enabled)
        }
    }
}
