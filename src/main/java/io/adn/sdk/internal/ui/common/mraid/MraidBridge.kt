package io.adn.sdk.internal.ui.common.mraid

import kotlinx.coroutines.flow.Flow

/** Talks to the mraid.js of a page: state pushed in, commands coming out. */
internal interface MraidBridge {
    fun attachView(webView: MraidWebView)
    fun event(): Flow<MraidWebViewEvent>?
    suspend fun load(content: String): Result<Unit>
    fun sendSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean)
    fun sendPlacementType(placementType: MraidPlacementType)
    fun sendLayoutMetrics(metrics: MraidLayoutMetrics)
    fun sendViewState(state: MraidViewState)
    fun sendIsViewable(isViewable: Boolean)
    fun sendReady()
    fun sendError(command: String, message: String)
    fun awaitHtmlLoadEvent(enabled: Boolean)
    fun destroy()
}

/** Calls the page's mraidbridge object through JavaScript. */
internal class MraidBridgeImpl : MraidBridge {
    private var webView: MraidWebView? = null
    private var awaitHtmlLoadEvent = false

    override fun attachView(webView: MraidWebView) {
        this.webView = webView
    }

    override fun event(): Flow<MraidWebViewEvent>? = webView?.event()

    override suspend fun load(content: String): Result<Unit> =
        webView?.load(content, awaitHtmlLoadEvent) ?: Result.failure(IllegalStateException("No web view"))

    private fun call(function: String, vararg args: String) =
        webView?.sendJs("window.mraidbridge && mraidbridge.$function(${args.joinToString(",")});")

    override fun sendSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean) {
        call("setSupports", "$sms", "$tel", "$calendar", "$storePicture", "$inlineVideo")
    }

    override fun sendPlacementType(placementType: MraidPlacementType) {
        call("setPlacementType", "'${placementType.value}'")
    }

    override fun sendLayoutMetrics(metrics: MraidLayoutMetrics) {
        call("setCurrentPosition", "${metrics.x}", "${metrics.y}", "${metrics.width}", "${metrics.height}")
    }

    override fun sendViewState(state: MraidViewState) {
        call("setState", "'${state.value}'")
    }

    override fun sendIsViewable(isViewable: Boolean) {
        call("setIsViewable", "$isViewable")
    }

    override fun sendReady() {
        call("notifyReady")
    }

    override fun sendError(command: String, message: String) {
        call("notifyError", "'${message.replace("'", "")}'", "'${command.replace("'", "")}'")
    }

    override fun awaitHtmlLoadEvent(enabled: Boolean) {
        awaitHtmlLoadEvent = enabled
    }

    override fun destroy() {
        webView = null
    }
}
