package io.adn.sdk.internal.ui.nativead

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import io.adn.sdk.R
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.common.utils.analyzeUrl
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEvent
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.internal.ui.common.inappbrowser.InAppBrowserFactory
import io.adn.sdk.internal.ui.nativead.compose.NativeAdMediaContent
import io.adn.sdk.internal.ui.nativead.mapper.mapToClickTrackingData
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for native ads, implementing the publisher-facing [AdnNativeAdRenderer] interface.
 *
 * This class manages the interaction with the native ad data, processes ad events,
 * and handles ad rendering.
 *
 * @property activity The activity hosting this native ad view.
 * @property ad The native ad entity containing all ad-related data.
 */
internal class NativeAdViewModel(
    private val activity: Activity,
    private val ad: NativeAdEntity,
    private val mediaViewModel: NativeMediaViewModel?,
    private val adTracker: NativeAdTracker,
    private val externalLinkNavigator: ExternalLinkNavigator,
    private val inAppBrowserLauncher: AdnInAppBrowserLauncher?,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : Destroyable, AdnNativeAdRenderer, NativeAdMediaListener {
    private val diagnosticAdReady = DiagnosticEventBuilder.NativeAdReadyForInteraction(ad)
    private val diagnosticAdClick = DiagnosticEventBuilder.NativeAdClick(ad)
    private val diagnosticAdDestroyed = DiagnosticEventBuilder.NativeAdDestroyed(ad)

    /**
     * Passed to each in-app browser created, then advanced after every navigated click.
     */
    private var clickNavigationIndex: Int = 0
    private var hasTrackedInteractionReady: Boolean = false

    /**
     * Shared flow for publishing ad-related events as they occur.
     */
    private val _adEvent = MutableSharedFlow<NativeAdEvent>()
    val adEvent: Flow<NativeAdEvent> = _adEvent

    /**
     * Unique identifier for this native ad instance, generated randomly.
     */
    override val uuid: String = randomUUID()

    /**
     * Title of the native ad, taken from the ad's title asset.
     */
    override val title: String? = ad.title?.text

    /**
     * URI of the icon image, if available, taken from the ad's icon asset.
     */
    override val iconUri: Uri? = ad.icon?.resource?.filePath?.let { Uri.fromFile(File(it)) }

    /**
     * Body text of the native ad, taken from the ad's body asset.
     */
    override val body: String? = ad.body?.value

    /**
     * Call-to-action text, indicating the desired user action (e.g., "Download", "Buy Now").
     */
    override val callToAction: String? = ad.cta?.value

    /**
     * Advertiser name, if provided in the ad response.
     */
    override val advertiser: String? = ad.advertiser?.value

    /**
     * Aspect ratio of the main media asset, if available. Defaults to 0.0 if no media is present.
     */
    override val aspectRatio: Float = ad.mainMedia?.aspectRatio ?: 0.0f

    /**
     * Main media view of the native ad, or null if no media is present.
     */
    override val mainMediaView: View? by lazy {
        // Lazy, so the listener is set and the ComposeView built only on first access; with no
        // media model this stays null.
        mediaViewModel?.let { vm ->
            vm.setListener(this@NativeAdViewModel)
            ComposeView(activity).apply {
                setContent {
                    NativeAdMediaContent(
                        viewModel = vm,
                        onClicked = { handleAdClick(AdnClickElement.MainMedia) }
                    )
                }
            }
        }
    }

    /**
     * View for the privacy information, or null if no privacy asset is present.
     */
    override val privacyView: View? = ad.privacy?.let {
        // The view exists only when the ad carries a privacy asset, but the click always opens the
        // fixed privacy page.
        ImageView(activity).apply {
            setImageResource(R.drawable.adn_ic_privacy)
            setOnClickListener { onPrivacyClick() }
        }
    }

    /**
     * Creates an in-app browser with the specified URL and tracking information.
     *
     * @param url The URL to open.
     * @param postClickTrackers List of URLs for tracking post-click events.
     * @return The created [AdnInAppBrowser] instance.
     */
    private fun createInAppBrowser(
        url: String,
        postClickTrackers: List<String>
    ): AdnInAppBrowser = InAppBrowserFactory().create(
        context = activity,
        clickNavigationIndex = clickNavigationIndex,
        link = url,
        postClickTrackers = postClickTrackers,
        tracker = adTracker,
        externalLinkNavigator = externalLinkNavigator
    )

    /**
     * Emits [event] on [adEvent] from a coroutine launched in [scope].
     *
     * @param event The event to publish.
     */
    private fun emitEvent(event: NativeAdEvent): Job = scope.launch { _adEvent.emit(event) }

    /**
     * Handles a click on the ad content produced by the native UI, invoking the appropriate action based on the element clicked.
     *
     * @param clickElement The [AdnClickElement] that was clicked, determining which desired action to perform.
     */
    internal fun handleAdClick(clickElement: AdnClickElement) {
        // A privacy click only opens the privacy page: it is not tracked as a click-through and
        // emits no event.
        if (clickElement is AdnClickElement.Privacy) {
            onPrivacyClick()
            return
        }

        onClickThrough(clickElement)

        // The media model is told of the click after navigation has started.
        if (clickElement is AdnClickElement.MainMedia) {
            mediaViewModel?.onClicked()
        }
    }

    /**
     * Routing precedence matters: with no launcher every link opens externally, even SDK
     * deeplinks; SDK deeplinks are checked before external ones so the launcher claims them first.
     */
    private fun handleClickNavigation(link: AdLink.Native) {
        val linkUri = link.url ?: return
        val extras = linkUri.analyzeUrl()

        // Routing logic with clear precedence
        when {
            // Case 1: No in-app browser launcher available
            inAppBrowserLauncher == null -> {
                externalLinkNavigator.open(linkUri)
            }

            // Case 2: Link is explicitly an SDK internal deeplink
            inAppBrowserLauncher.isInternalDeeplink(linkUri) -> {
                inAppBrowserLauncher.openInternalDeeplink(linkUri)
            }

            // Case 3: Link is an external deeplink - always open externally
            extras.isDeeplink -> {
                externalLinkNavigator.openDeeplink(linkUri)
            }

            // Case 4: Regular HTTP/HTTPS link with explicit in-app browser preference
            link.shouldOpenInAppBrowser == true -> {
                val browser = createInAppBrowser(linkUri, link.postClickTrackers)
                inAppBrowserLauncher.open(browser)
            }

            // Default case: Open in external browser
            else -> {
                // Default to external browser for HTTP links without explicit preference
                externalLinkNavigator.open(linkUri)
            }
        }

        // Counts every navigated click, whatever branch was taken, so each in-app browser gets the
        // index of clicks made before it; a link with no url returns early and does not advance
        // it.
        clickNavigationIndex++
    }

    private fun onClickThrough(clickElement: AdnClickElement) {
        val trackingData = mapToClickTrackingData(
            clickElement = clickElement,
            useReversedPortalClick = false,
            shouldFiltrerPostClickTrackers = !ad.link.shouldOpenInAppBrowser
        )
        adTracker.trackClick(ad.link, trackingData)

        // Emission runs in a launched coroutine; with no collector, MutableSharedFlow with no
        // replay drops the event without suspending the caller.
        emitEvent(NativeAdEvent.ClickThrough)
        diagnosticReporter.reportEvent(diagnosticAdClick) {
            diagnosticAdClick.updateElementIdProperty(clickElement)
        }
        // Navigation runs after the click is tracked and reported, so trackers fire even though
        // the app may leave the foreground.
        handleClickNavigation(this@NativeAdViewModel.ad.link)
    }

    private fun onPrivacyClick(): Boolean {
        return externalLinkNavigator.open("https://www.adnetwork.example/privacy")
    }

    private fun reportAdReadyForInteraction() {
        // Guards against repeat calls of prepareForInteraction: the ready event is reported at
        // most once per instance.
        if (!hasTrackedInteractionReady) {
            hasTrackedInteractionReady = true
            diagnosticReporter.reportEvent(diagnosticAdReady)
        }
    }

    /**
     * Retrieves the data from a custom asset from its id.
     *
     * @param id the identifier of the custom asset.
     */
    override fun customData(id: Int): String? {
        // The first asset with a matching id wins; only Title text and Data values are returned,
        // other asset kinds give null.
        val asset = ad.assets.filterIsInstance<NativeAdAsset>().find { it.id == id }
        return if (asset is NativeAdAsset.Title) {
            asset.text
        } else if (asset is NativeAdAsset.Data) {
            asset.value
        } else {
            null
        }
    }

    /**
     * Retrieves the media from a media asset from its id.
     * Returns the URI of the cached media, or null if there are no media.
     *
     * @param id the identifier of the custom asset.
     */
    override fun customMedia(id: Int): Uri? {
        val asset = ad.assets.filterIsInstance<NativeAdAsset.Media>().find { it.id == id }
        val resource = asset?.resource
        // Only locally cached files produce a URI; media without a local file yields null.
        return if (resource is FileResource.Local) Uri.fromFile(File(resource.filePath)) else null
    }

    /**
     * Destroys the native ad, cleaning up any resources or listeners.
     * Any failure during destruction is ignored.
     */
    override fun destroy() {
        // A failure in the media teardown also skips the destroyed diagnostic, since both run in
        // the same block.
        runCatching {
            mediaViewModel?.destroy()
            diagnosticReporter.reportEvent(diagnosticAdDestroyed)
        }
    }

    override fun mainMediaComposable(options: AdnNativeMediaOptions, onClicked: () -> Unit): @Composable () -> Unit = {
        mediaViewModel?.also { vm ->
            vm.setListener(this@NativeAdViewModel)
            vm.applyMediaOptions(options)

            NativeAdMediaContent(vm, onClicked = onClicked)
        }
    }

    override fun onMediaDisplayed() {
        // The tracker decides whether this display counts, so Impression is emitted only when it
        // reports that the impression fired.
        val shouldFireImpression = adTracker.trackImpression(ad.impressionTrackers)
        if (shouldFireImpression) {
            emitEvent(NativeAdEvent.Impression)
        }
    }

    fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) {
        interactionHandler.onAdElementClick = { handleAdClick(it) }
        // Mute and player-release callbacks are wired only for video media; other media ignore
        // those publisher controls.
        if (mediaViewModel is NativeVideoMediaViewModel) {
            interactionHandler.onMuteToggle = { mediaViewModel.onMuteToggle(it) }
            interactionHandler.onReleaseMediaPlayer = { mediaViewModel.releasePlayer() }
        }
        reportAdReadyForInteraction()
    }
}
