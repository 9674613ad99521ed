/*
 * Sends ad tracking URLs. AdTrackerSenderImpl fills in macros and launches one independent GET per
 * URL on its own scope; AdTrackerImpl sits on top of it and lets impression trackers go out only
 * once per instance. FullscreenAdTrackerImpl and NativeAdTrackerImpl build the click macros and
 * choose which tracker lists they pass to an AdTracker.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.utils.urlEncode
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.ClickTrackingData
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * GETs each tracker in the background, with every [KEY] macro replaced by its URL-encoded value;
 * a failed tracker is reported, not retried.
 */
internal class AdTrackerSenderImpl(
    private val remoteDataSource: RemoteDataSource,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
) : AdTrackerSender {
    /**
     * track returns at once without waiting for any request. A template "…?e=[CLICK_ELEMENT]" with
     * CLICK_ELEMENT = "cta" has every occurrence of the placeholder replaced by the encoded value;
     * placeholders missing from macros stay in the URL as written.
     */
    override fun track(urls: List<String>, macros: Map<String, String>) {
        urls.filter { it.isNotBlank() }.forEach { template ->
            val url = macros.entries.fold(template) { acc, (key, value) -> acc.replace("[$key]", value.urlEncode()) }
            // The URL is complete before launch, so each coroutine sends a fixed string; the
            // SupervisorJob keeps one failed request from cancelling the others.
            scope.launch {
                // The report carries the final URL with its macros already filled in.
                runCatching { remoteDataSource.sendAdTracker(url) }.onFailure {
                    diagnosticReporter.reportFailure(
                        DiagnosticEventBuilder.TrackerSend(url),
                        AdException(AdError.TrackerSendError, it.message),
                    )
                }
            }
        }
    }
}

/**
 * Each instance keeps its own flag, so impression trackers are sent at most once for each
 * AdTracker.
 */
internal class AdTrackerImpl(private val sender: AdTrackerSender) : AdTracker {
    private val impressionSent = AtomicBoolean(false)

    override fun trackImpression(trackers: List<String>): Boolean {
        // compareAndSet lets only the first caller through, even when calls race; later calls send
        // nothing and return false, even if the first call had an empty list.
        if (!impressionSent.compareAndSet(false, true)) return false
        sender.track(trackers, emptyMap())
        return true
    }

    /**
     * Other trackers are passed on each time, with no deduplication.
     */
    override fun track(urls: List<String>, macros: Map<String, String>) = sender.track(urls, macros)
}

internal class FullscreenAdTrackerImpl(private val adTracker: AdTracker) : FullscreenAdTracker {
    override fun trackImpression(trackers: List<String>): Boolean = adTracker.trackImpression(trackers)

    override fun trackClick(adLink: AdLink.Fullscreen, clickData: ClickData) {
        // Optional values that are null are left out of the map, so their placeholders remain in
        // the URL.
        adTracker.track(
            adLink.clickTrackers,
            buildMap {
                put("CLICK_ELEMENT", clickData.clickedElement)
                put("SCENE_TYPE", clickData.sceneAnalyticsType)
                clickData.sceneId?.let { put("SCENE_ID", it) }
                clickData.x?.let { put("CLICK_X", it.toString()) }
                clickData.y?.let { put("CLICK_Y", it.toString()) }
                // AUTO_CLICK is the text "true" or "false".
                put("AUTO_CLICK", clickData.isAutoClick.toString())
                // SHOW_TIME is the elapsed time in ms: shown at 10 000 and clicked at 13 500 gives
                // "3500", assuming showTimeMs came from the same clock.
                clickData.showTimeMs?.let { put("SHOW_TIME", (System.currentTimeMillis() - it).toString()) }
            },
        )
    }

    /**
     * Scene close trackers use the caller's macros and are not deduplicated.
     */
    override fun trackSceneClose(trackers: List<String>, macros: Map<String, String>) = adTracker.track(trackers, macros)
}

internal class NativeAdTrackerImpl(private val adTracker: AdTracker) : NativeAdTracker {
    override fun trackImpression(trackers: List<String>): Boolean = adTracker.trackImpression(trackers)

    override fun trackClick(adLink: AdLink.Native, trackingData: ClickTrackingData) {
        // With filterPostClickTrackers set, only the click trackers are sent; otherwise the
        // post-click trackers are appended after them.
        val urls = if (trackingData.filterPostClickTrackers) adLink.clickTrackers else adLink.clickTrackers + adLink.postClickTrackers
        adTracker.track(urls, mapOf("CLICK_ELEMENT" to trackingData.clickElement))
    }
}
