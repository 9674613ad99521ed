/*
 * Runs an MRAID ad inside a web view. loadContent and loadFile build a fresh web view and put it
 * at index 0 of the activity's root container. They then load the markup through the bridge; on
 * success they push the MRAID settings, and in every case they hide and detach the container.
 * prepareForDisplay later makes the loaded container visible, and show starts watching touches,
 * clicks and bridge events. Bridge commands become controller events on a shared flow. Recorded
 * clicks let later open requests be checked against the redirection strategy. All asynchronous
 * work runs on the injected scope, which destroy cancels.
 */
package io.adn.sdk.internal.ui.common.mraid

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.internal.ui.utils.addViewWithMatchParent
import io.adn.sdk.internal.ui.utils.detachView
import io.adn.sdk.internal.ui.utils.rootContainer
import io.adn.sdk.publisher.AdnClickElement
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class MraidControllerImpl(
    private val placementType: MraidPlacementType,
    private val mraidBridge: MraidBridge = MraidBridgeImpl(),
    private val playableAnalyticsScript: String? = null,
    playableAnalyticsBridge: PlayableAnalyticsBridge? = null,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : MraidController {

    private var adContainer: FrameLayout? = null
    private var loadAdContainer: ViewGroup? = null
    private var mraidWebView: MraidWebView? = null
    private var layoutMetrics: MraidLayoutMetrics = MraidLayoutMetrics()
    private var mraidViewState: MraidViewState = MraidViewState.Loading
    private var loadResult: Result<Unit>? = null
    private var lastUserClickDate: Long? = null
    private var lastUserClickPosition: ClickPosition? = null
    private var redirectionStrategy: RedirectionStrategy? = null
    /**
     * A bridge exists only when a script is given. A passed bridge without a script is dropped,
     * and a script without a bridge gets a default one.
     */
    private val playableAnalyticsBridge: PlayableAnalyticsBridge? =
        playableAnalyticsScript?.let { playableAnalyticsBridge ?: PlayableAnalyticsBridge() }
    /**
     * With the default settings of MutableSharedFlow there is no replay, so an event emitted while
     * nothing collects is lost. emitEvent launches each emit on the scope so callers never
     * suspend.
     */
    private val _event = MutableSharedFlow<MraidControllerEvent>()
    override val event: Flow<MraidControllerEvent> = _event

    /**
     * The layout metrics are read from the root container at attach time. If rootContainer returns
     * null, loadAdContainer stays null and the new container is never added to the hierarchy.
     */
    private fun createAndAttachAdView(activity: Activity) {
        val context: Context = activity
        val newLoadAdContainer = FrameLayout(context)
        mraidWebView = MraidWebView(context).also {
            mraidBridge.attachView(it)
            setupPlayableAnalyticsIfNeeded(it)
            newLoadAdContainer.addViewWithMatchParent(it)
        }
        // The previous container is emptied before being replaced, so the old web view leaves it.
        adContainer?.removeAllViews()
        adContainer = newLoadAdContainer
        loadAdContainer = context.rootContainer()?.also { container ->
            container.addView(newLoadAdContainer, 0)
            layoutMetrics = container.toAdLayoutMetrics()
        }
    }

    private fun detachAdView() {
        loadAdContainer.detachView(adContainer)
    }

    private fun emitEvent(event: MraidControllerEvent) {
        scope.launch { _event.emit(event) }
    }

    /**
     * Only commands coming from MRAID get an error reply; unhandled events from other origins are
     * ignored.
     */
    private fun fireWebEventError(event: MraidWebViewEvent) {
        if (event.origin == MraidEventOrigin.MRAID) {
            mraidBridge.sendError(event.command, "Not implemented yet")
        }
    }

    private fun handleAdEvent(event: MraidWebViewEvent) {
        when (event) {
            is MraidWebViewEvent.Close -> handleCloseEvent(event)
            is MraidWebViewEvent.Open -> handleOpenEvent(event)
            else -> fireWebEventError(event)
        }
    }

    /**
     * A close from MRAID first switches the view state to Hidden. Dismiss is emitted for every
     * origin.
     */
    private fun handleCloseEvent(event: MraidWebViewEvent.Close) {
        if (event.origin == MraidEventOrigin.MRAID) {
            setMraidViewState(MraidViewState.Hidden)
        }
        emitEvent(MraidControllerEvent.Dismiss)
    }

    /**
     * The effective window is the 500 ms of hasUserClickedRecently minus this 200 ms delay. For
     * example, with a click at t=0 and an open at t=250, the check runs at t=450 and counts as
     * recent. An open at t=350 is checked at t=550 and does not count.
     */
    private fun handleOpenEvent(event: MraidWebViewEvent.Open) {
        scope.launch {
            // We wait for lastUserClickDate to be updated in case they are both updated at the same time
            delay(200)
            val hasClickedRecently = hasUserClickedRecently()
            if (isRedirectionAllowed(event.clickedElement, hasClickedRecently)) {
                emitEvent(
                    MraidControllerEvent.ClickThrough(
                        hasClickedRecently,
                        event.clickedElement,
                        lastUserClickPosition
                    )
                )
            }
        }
    }

    private fun hasUserClickedRecently(): Boolean {
        // A null click date, meaning no click yet, gives false.
        return lastUserClickDate?.run { System.currentTimeMillis() - this < 500 } == true
    }

    /**
     * CTA clicks are always allowed. DisableAll blocks the rest, OnlyClick needs a recent click,
     * and a null strategy or any other strategy allows redirection.
     */
    private fun isRedirectionAllowed(
        clickElement: AdnClickElement,
        hasClickedRecently: Boolean
    ): Boolean {
        if (clickElement is AdnClickElement.Cta) {
            return true
        }
        return when (redirectionStrategy) {
            RedirectionStrategy.DisableAll -> false
            RedirectionStrategy.OnlyClick -> hasClickedRecently
            else -> true
        }
    }

    private fun observeWebviewEvents() {
        mraidBridge.event()?.onEach { handleAdEvent(it) }?.launchIn(scope)
        playableAnalyticsBridge?.event?.onEach {
            emitEvent(MraidControllerEvent.PlayableAnalytics(it.event, it.receivedAtMs))
        }?.launchIn(scope)
    }

    /**
     * Only the first result per load is kept, until onLoadStarted resets it. On success the ad is
     * first told it is viewable and ready, then reported as not viewable 200 ms later. On both
     * success and failure the container is hidden and detached until display.
     */
    private suspend fun onLoadComplete(result: Result<Unit>) {
        // Ignore if already completed
        if (loadResult != null) {
            return
        }
        loadResult = result
        if (result.isSuccess) {
            setMraidSettings()
            // Short pause before reporting the ad as not viewable
            delay(200)
            updateForegroundState(false)
        }
        updateVisibility(visible = false)
        detachAdView()
    }

    /**
     * Clearing the result makes isLoaded false during a reload and lets onLoadComplete accept the
     * new result.
     */
    private fun onLoadStarted() {
        loadResult = null
        mraidViewState = MraidViewState.Loading
    }

    /**
     * All five supports flags are sent as false. sendReady comes last, after placement, metrics,
     * view state and viewability are set.
     */
    private fun setMraidSettings() {
        with(mraidBridge) {
            sendSupports(false, false, false, false, false)
            sendPlacementType(placementType)
            sendLayoutMetrics(layoutMetrics)
            setMraidViewState(MraidViewState.Default)
            sendIsViewable(true)
            sendReady()
        }
    }

    /**
     * Keeps the local view state and the state sent to the web side in step.
     */
    private fun setMraidViewState(state: MraidViewState) {
        mraidViewState = state
        mraidBridge.sendViewState(state)
    }

    private fun setupPlayableAnalyticsIfNeeded(webView: MraidWebView) {
        val script = playableAnalyticsScript
        val bridge = playableAnalyticsBridge
        if (script != null && bridge != null) {
            webView.setupPlayableAnalytics(script, bridge)
        }
    }

    /**
     * Touches and swipes are forwarded as events. A click is only stored, giving the time and
     * position that handleOpenEvent reads.
     */
    private fun setupUserInteractionObservation() {
        mraidWebView?.observeUserInteraction(
            onTouch = { emitEvent(MraidControllerEvent.UserInteraction(UserInteractionType.Touch)) },
            onClick = {
                lastUserClickDate = System.currentTimeMillis()
                lastUserClickPosition = it
            },
            onSwipe = { emitEvent(MraidControllerEvent.UserInteraction(UserInteractionType.Swipe(it))) }
        )
    }

    /**
     * INVISIBLE keeps the views laid out, unlike GONE.
     */
    private fun updateVisibility(visible: Boolean) {
        adContainer?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        mraidWebView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun awaitHtmlLoadEvent(enabled: Boolean) = mraidBridge.awaitHtmlLoadEvent(enabled)

    /**
     * Any exception is swallowed. Cancelling the scope first stops the collectors and the pending
     * delays, and later emitEvent calls launch nothing.
     */
    override fun destroy() {
        runCatching {
            scope.cancel()
            mraidWebView?.destroy()
            mraidWebView = null
            mraidBridge.destroy()
        }
    }

    override fun getView() = adContainer

    override fun isLoaded() = loadResult?.isSuccess == true

    /**
     * Runs on Main because it creates and attaches views. It returns the bridge's load result
     * after onLoadComplete has handled it.
     */
    override suspend fun loadContent(activity: Activity, content: String) = withContext(Dispatchers.Main) {
        onLoadStarted()
        createAndAttachAdView(activity)
        mraidBridge.load(content)
            .also { onLoadComplete(it) }
    }

    /**
     * The file is read on IO. A read failure is returned as a failure without touching any view,
     * while a successful read gets the MRAID script tag prepended.
     */
    override suspend fun loadFile(activity: Activity, filePath: String) = runCatching {
        withContext(Dispatchers.IO) { File(filePath).readText() }
    }.fold(
        onSuccess = { loadContent(activity, MRAID_SCRIPT_TAG + it) },
        onFailure = { Result.failure(it) }
    )

    override fun prepareForDisplay() {
        if (!isLoaded()) {
            return
        }
        updateVisibility(visible = true)
    }

    override fun setRedirectionStrategy(strategy: RedirectionStrategy) {
        redirectionStrategy = strategy
    }

    /**
     * Does nothing before a successful load. Event observation starts only here, so bridge events
     * before show are not handled.
     */
    override fun show() {
        if (!isLoaded()) {
            return
        }
        setupUserInteractionObservation()
        observeWebviewEvents()
        emitEvent(MraidControllerEvent.Displayed)
    }

    override fun updateForegroundState(isForeground: Boolean) {
        mraidBridge.sendIsViewable(isForeground)
    }

    /**
     * The new metrics are sent to the bridge only when they differ by != from the stored ones.
     */
    override fun updateLayoutMetrics(metrics: MraidLayoutMetrics) {
        if (layoutMetrics != metrics) {
            layoutMetrics = metrics
            mraidBridge.sendLayoutMetrics(metrics)
        }
    }
}

/**
 * Prepended to file content so that the page loads mraid.js.
 */
private const val MRAID_SCRIPT_TAG = """<script src="mraid.js"></script>"""
