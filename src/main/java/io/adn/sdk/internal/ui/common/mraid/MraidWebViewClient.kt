/*
 * Hosts MRAID ad content in a WebView, serving app assets through a WebViewAssetLoader and sending
 * the first request ending in "mraid.js" to the bundled adn_mraid.js instead. Every navigation is
 * cancelled and routed by URI host: "load-success" and "load-error" settle a one-shot load result,
 * and any other URI that MraidWebViewEvent.from accepts goes out on the debounced event flow. The
 * load result is published once; a finished page counts as success unless awaitHtmlLoadEvent(true)
 * was set, in which case only a "load-success" navigation does. setInjectedScript and
 * awaitHtmlLoadEvent must be called before the page starts loading to take effect.
 */
package io.adn.sdk.internal.ui.common.mraid

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import io.adn.sdk.internal.common.utils.DebouncedEventEmitter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class MraidWebViewClient(
    context: Context,
    private val scope: CoroutineScope = CoroutineScope(context = Dispatchers.Main),
) : WebViewClientCompat() {

    /**
     * Latch so only the first mraid.js request is redirected; later ones load their own URL.
     */
    private var isMraidInjected = false
    /**
     * Maps every path on the loader's default asset host to files in the app's assets folder.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    /** Loader-mediated load result (success/failure). */
    private val _loadResult = MutableSharedFlow<Result<Unit>>()
    val loadResult: SharedFlow<Result<Unit>> = _loadResult

    /** 收到 URL 拦截指令通过此通道上报到上层。 */
    private val eventEmitter = DebouncedEventEmitter<MraidWebViewEvent>(
        scope = scope,
        debounceTimeMs = 500L,
        distinctKeySelector = { it.command },
    )
    /**
     * Command events reach here through an emitter set to a 500 ms window and keyed by command.
     */
    val event: SharedFlow<MraidWebViewEvent> = eventEmitter.event
    /**
     * One-shot latch: once any result has been reported, later success or failure signals are
     * dropped.
     */
    private var isLoadingCompleted = false
    private var awaitHtmlLoadEvent = false
    /**
     * Held until the next page start, then cleared.
     */
    private var injectedScript: String? = null

    private fun emitEvent(event: MraidWebViewEvent) {
        eventEmitter.emit(event)
    }

    private fun handleOverrideUrlLoading(uri: Uri) {
        when (uri.host) {
            "load-success" -> {
                onLoadSuccess()
            }

            "load-error" -> {
                // getQueryParameter throws on opaque URIs, so a failure here falls back to
                // "unknown" in the message.
                val errorCode = runCatching { uri.getQueryParameter("error") }.getOrNull()
                val cause = AdException(
                    AdError.WebviewLoadError,
                    "Load error: ${errorCode ?: "unknown"} (url=$uri)",
                )
                onLoadFailure(cause)
            }

            else -> {
                // 从url scheme 转换成指令, 交给上层处理
                MraidWebViewEvent.from(uri)?.let { event ->
                    emitEvent(event)
                }
            }
        }
    }

    private fun injectScriptAtDocumentStart(view: WebView?) {
        injectedScript?.let { script ->
            injectedScript = null
            view?.evaluateJavascript(script, null)
        }
    }

    private fun notifyLoadComplete(result: Result<Unit>) {
        if (isLoadingCompleted) return
        isLoadingCompleted = true
        // Emitting suspends, so it is launched in the scope; the flow keeps no replay, so a
        // collector that subscribes after this emit misses the result.
        scope.launch { _loadResult.emit(result) }
    }

    private fun onLoadFailure(exception: AdException) {
        notifyLoadComplete(Result.failure(exception))
    }

    private fun onLoadSuccess() {
        notifyLoadComplete(Result.success(Unit))
    }

    private fun resolveMraidJsPath(request: WebResourceRequest) =
        request.url.toString().let {
            if (!isMraidInjected && it.endsWith("mraid.js")) {
                isMraidInjected = true
                return@let Uri.parse("https://appassets.androidplatform.net/adn_mraid.js")
            }
            Uri.parse(it)
        }

    fun awaitHtmlLoadEvent(enabled: Boolean) {
        awaitHtmlLoadEvent = enabled
    }


    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // When awaiting, success comes only from the page's "load-success" navigation, though
        // errors still fail the load.
        if (awaitHtmlLoadEvent) return
        onLoadSuccess()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        injectScriptAtDocumentStart(view)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        @Suppress("DEPRECATION")
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Fails the load unless a result was already reported.
        onLoadFailure(
            AdException(
                AdError.WebviewLoadError,
                "WebView load failed (code=$errorCode, description=$description, url=$failingUrl)",
            )
        )
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: android.webkit.RenderProcessGoneDetail?
    ): Boolean {
        // Returning true keeps the host app alive when the WebView renderer process is gone.
        onLoadFailure(
            AdException(
                AdError.WebviewLoadError,
                "WebView render process gone (didCrash=${detail?.didCrash()})",
            )
        )
        return true
    }

    fun setInjectedScript(script: String) {
        injectedScript = script
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Requests outside the asset host, and any that throw, yield null so the WebView loads
        // them itself.
        return runCatching { assetLoader.shouldInterceptRequest(resolveMraidJsPath(request)) }
            .getOrNull()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        Log.d("WebView", "OverrideUrlLoading: $uri")
        handleOverrideUrlLoading(uri)
        // Returning true cancels every navigation, so the page never leaves the WebView; URIs
        // serve only as signals.
        return true
    }
}
