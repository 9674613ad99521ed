/*
 * Shows a web page full screen over an activity and reports once how it ended. present must run
 * first: it builds the WebView with its clients and JavaScript bridge, registers for activity
 * lifecycle callbacks, shows the dialog and only then loads the page. Both the bridge's onClose
 * and a cancel go through finish. Its finished flag lets only the first call tear down and report.
 */
package co.gartelor.internal

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.warning

/**
 * A full-screen dialog over [activity] showing [url] in a WebView. The page talks back through
 * [WebBridge] (`GartelorLink.syncLink()`, `closeWindow()`, `cancelWindow()`); the back key cancels.
 * The end of the screen is reported once to [onResult]: [ClosedScreenResult], or [NeedsRecreate]
 * when the host activity is recreated.
 */
internal class InAppScreenDialog(
    @JvmField val logger: GartelorLogger,
    @JvmField val activity: Activity,
    @JvmField val screenType: InAppScreenType,
    @JvmField val url: String,
    private val headers: Map<String, String>,
    @JvmField val startCallback: () -> Unit,
    @JvmField val onResult: (RecreateState) -> Unit,
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), InAppScreenHandle, InAppScreenCallback {
    /**
     * Null before present and again after releaseWebView, so a second release does nothing.
     */
    @JvmField var webView: WebView? = null
    @JvmField var presented = false
    @JvmField var recreating = false
    @JvmField var finished = false
    /**
     * Extra WebViews kept here are each handed to PopupChromeClient.closeWebView once the dialog
     * is dismissed.
     */
    @JvmField val webViews: MutableSet<WebView> = HashSet()
    /**
     * runOnMainThread always posts through this handler, so the block runs later on the main
     * thread even when it is called from that thread.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    private val lifecycleListener = ActivityLifecycleListener(this)

    fun present() {
        val view = WebView(activity)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.setSupportMultipleWindows(true)
        view.webViewClient = LinkWebViewClient(this)
        view.webChromeClient = PopupChromeClient(this)
        view.addJavascriptInterface(WebBridge(this), JS_INTERFACE)
        webView = view
        setContentView(view)
        setOnCancelListener { finish(InAppScreenResult.Cancelled) }
        activity.application.registerActivityLifecycleCallbacks(lifecycleListener)
        show()
        // The page loads only after show. The headers go with this first request only, not with
        // later navigations.
        view.loadUrl(url, headers)
    }

    override fun onClose(result: InAppScreenResult) = finish(result)

    fun finish(result: InAppScreenResult) {
        if (finished) return
        finished = true
        // The lifecycle listener is removed before dismissing. Failures from dismiss are
        // swallowed, so the WebViews are still released and onResult still runs.
        beforeDismiss()
        runCatching { dismiss() }
        afterDismiss()
        onResult(ClosedScreenResult(result))
    }

    fun beforeDismiss() = activity.application.unregisterActivityLifecycleCallbacks(lifecycleListener)

    fun afterDismiss() {
        releaseWebView()
        // Iterates a snapshot, so changes to webViews during the loop do not disturb it.
        webViews.toList().forEach { PopupChromeClient.closeWebView(this, it) }
    }

    fun releaseWebView() {
        val view = webView ?: return
        // The view is detached from its parent before it is destroyed.
        webView = null
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
    }

    fun runOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }

    /** Opens [url] outside the screen: in the app that claims it, or the browser. */
    fun openExternal(url: String) {
        try {
            // NEW_TASK lets the target activity start in its own task.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            warning(logger, "GartelorLink.WebView", "No app can open $url")
        }
    }

    private companion object {
        /** The name the page calls the bridge by. */
        const val JS_INTERFACE = "GartelorLink"
    }
}
