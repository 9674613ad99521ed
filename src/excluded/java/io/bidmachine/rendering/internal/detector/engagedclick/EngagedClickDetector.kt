/*
 * Decides whether a user's interaction with an ad creative counts as engaged, either by watching
 * its WebView for visual change or by timing expand and collapse actions, and reports the result
 * to the tracking object in the params. startDetection starts a loop that samples bitmaps every
 * 300 ms and keeps the largest difference from the first frame in currentDiff. onCreativeClicked
 * then starts a post-click phase that uses that value as a baseline and sends at most one
 * VISUAL_DIFF report. Expand and collapse schedule delayed semantic reports, external navigation
 * cancels pending work, and release stops everything. Coroutines run on
 * Dispatchers.Main.immediate, so their reads and writes of the shared fields happen on the main
 * thread.
 */
package io.bidmachine.rendering.internal.detector.engagedclick

import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import io.bidmachine.iab.mraid.MraidWebViewController
import io.bidmachine.rendering.internal.Logger2
import io.bidmachine.rendering.model.engagedclick.CreativeProfile
import io.bidmachine.rendering.model.engagedclick.CreativeProfileInfo
import io.bidmachine.rendering.model.engagedclick.EngagedClickAction
import io.bidmachine.rendering.model.engagedclick.EngagedClickParams
import io.bidmachine.rendering.model.engagedclick.EngagedClickReport
import io.bidmachine.rendering.model.engagedclick.VisualConfig
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The primary constructor accepts any VisualDiffEngine, and the secondary one builds a
 * DefaultVisualDiffEngine from the same params.
 */
internal class EngagedClickDetector(
    engagedClickParams: EngagedClickParams,
    visualDiffEngine: VisualDiffEngine
) {

    constructor(engagedClickParams: EngagedClickParams) : this(
        engagedClickParams,
        DefaultVisualDiffEngine(engagedClickParams)
    )

    private val params = engagedClickParams

    /**
     * A zero or negative configured window falls back to 2500 ms, so 0 gives 2500 and 1200 stays
     * 1200.
     */
    private val interactionWindowMs = params.interactionWindowMs.takeIf { it > 0 } ?: 2500L

    /**
     * Only create sets this; while it is null or its WebView has been collected, currentWebView
     * returns null and both click handling and detection start return early.
     */
    private var webViewRef: WeakReference<WebView>? = null

    private var visualJob: Job? = null

    private var clickJob: Job? = null

    private val semanticJobs = mutableListOf<Job>()

    /**
     * Set after the first visual report, and nothing here resets it, so each detector sends at
     * most one VISUAL_DIFF report.
     */
    private var reported = false

    /**
     * compareAndSet on this flag lets startVisualDetect launch the loop only once, even across
     * repeated calls.
     */
    private val visualStarted = AtomicBoolean(false)

    private val guard = AtomicBoolean(false)

    private val engine: VisualDiffEngine = visualDiffEngine

    /**
     * SupervisorJob keeps a failing child from cancelling the other jobs, and release cancels them
     * all through this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Public and mutable, and every profile check reads it at call time, so a later assignment
     * changes which paths run.
     */
    var creativeProfileInfo: CreativeProfileInfo = params.creativeProfileInfo

    /**
     * Peak difference seen by the visual loop; the post-click phase reads it as its baseline.
     */
    private var currentDiff = 0.0
    private var baselineDiff = 0.0

    fun onCreativeClicked() {
        // Without a visual config there is nothing to compare against, so the click is ignored
        // before anything is logged.
        val config = params.visualConfig ?: return

        Logger2.log(
            "EngagedClick",
            "Creative clicked"
        )

        // Only visual path for playable-like profiles.
        if (creativeProfileInfo.creativeProfile !in PLAYABLE_PROFILES) return

        // No new detection once reported, and only one detection task at a time.
        if (reported) {
            Logger2.log(
                "EngagedClick",
                "Visual path already reported in this phase, input ignored"
            )
            return
        }
        // A click that arrives while a post-click phase is still running is dropped rather than
        // queued.
        if (clickJob?.isActive == true) return

        val web = currentWebView() ?: return
        // elapsedRealtime is monotonic, so the latency reported later is not affected by
        // wall-clock changes.
        val clickTime = SystemClock.elapsedRealtime()

        clickJob = scope.launch {
            runPostClickPhase(web, config, clickTime)
        }
    }

    fun startDetection() {
        if (creativeProfileInfo.creativeProfile !in PLAYABLE_PROFILES) {
            return
        }

        Logger2.log(
            "EngagedClick",
            "visualDetect start() PROFILE IS: " + creativeProfileInfo.creativeProfile
        )

        startVisualDetect()
    }

    fun startVisualDetect() {
        if (params.visualConfig == null) return
        val web = currentWebView() ?: return

        if (!visualStarted.compareAndSet(false, true)) return

        Logger2.log(
            "EngagedClick",
            "startVisualDetect profile: ${creativeProfileInfo.creativeProfile}"
        )

        // Both values are cleared so the new loop does not start from an old peak.
        currentDiff = 0.0
        baselineDiff = 0.0

        visualJob = launchVisualLoop(web, POLL_INTERVAL_MS)
    }

    private fun launchVisualLoop(
        web: View,
        delayMs: Long
    ): Job {
        return scope.launch {
            delay(delayMs.milliseconds)
            // The base frame is taken once, after one interval, and each later frame is compared
            // with it, so the diff measures total change since start rather than frame-to-frame
            // change.
            val baseBitmap = engine.captureBitmap(web)
            while (isActive) {
                delay(delayMs.milliseconds)
                val currentBitmap = engine.captureBitmap(web)
                // A failed capture only skips that round; the loop keeps polling until the scope
                // is cancelled.
                if (baseBitmap != null && currentBitmap != null) {
                    val computed = engine.computeDiff(baseBitmap, currentBitmap)
                    // Keeping the maximum means currentDiff can only grow while the loop runs.
                    currentDiff = currentDiff.coerceAtLeast(computed)
                    Logger2.log(
                        "EngagedClick",
                        "loop computed diff=$currentDiff"
                    )
                } else {
                    Logger2.log(
                        "EngagedClick",
                        "loop failed to capture either baseBitmap or currentBitmap"
                    )
                }
            }
        }
    }

    /**
     * Each call launches its own job, so several actions can each report once their window ends;
     * the report's two diff values are null and its latency is about the window length.
     */
    fun scheduleSemanticReport(action: EngagedClickAction) {
        Logger2.log(
            "EngagedClick",
            "scheduleSemanticReport: " + action.value
        )
        val captureStartMs: Long = SystemClock.elapsedRealtime()

        // Finished and cancelled jobs are pruned so the list holds only pending reports.
        semanticJobs.removeAll { it.isCancelled || !it.isActive }

        semanticJobs.add(
            scope.launch {
                delay(interactionWindowMs.milliseconds)

                sendReport(
                    EngagedClickReport(
                        action,
                        creativeProfileInfo.creativeProfile,
                        creativeProfileInfo.profileSource,
                        null,
                        null,
                        SystemClock.elapsedRealtime() - captureStartMs
                    )
                )
                Logger2.log(
                    "EngagedClick",
                    "endInteractionWindow: " + action.value
                )
            }
        )
    }

    /**
     * Cancelling the click job means a collapse ends any visual post-click phase still in progress
     * before the semantic report is scheduled.
     */
    fun onCollapse() {
        cancelClickJob()
        scheduleSemanticReport(EngagedClickAction.COLLAPSE)
    }

    fun onExpand() {
        cancelClickJob()
        scheduleSemanticReport(EngagedClickAction.EXPAND)
    }

    /**
     * Both pending visual and semantic reports are cancelled, so navigation away produces no
     * report for them.
     */
    fun onExternalNavigation(url: String) {
        Logger2.log(
            "EngagedClick",
            "External navigation detected: $url"
        )
        cancelClickJob()
        cancelSemanticJobs()
    }

    fun release() {
        // Cancelling the scope stops the loop, the click job and semantic jobs; jobs launched on
        // it afterwards do not run.
        scope.cancel()

        visualJob = null
        clickJob = null
        semanticJobs.clear()

        webViewRef?.clear()
        webViewRef = null
    }

    private suspend fun runPostClickPhase(
        web: View,
        config: VisualConfig,
        clickTimeMs: Long
    ) {
        // The baseline is read before the settle delay, so changes caused by the click do not feed
        // into it.
        val prevDiff = currentDiff

        // Step 1: Settle
        delay(POST_CLICK_SETTLE_DELAY_MS.milliseconds)
        // If the settle frame cannot be captured, the phase ends without a report.
        val baseBitmap = engine.captureBitmap(web) ?: return

        // Step 2: Spike Phase (fast path vs slow path)
        var finalApplicablePeak: Double
        var finalBaselineForReport: Double

        // A high baseline takes the fast path: for example, prevDiff 0.3 with multiplier 4 gives
        // 1.2, so a single sample taken 50 ms later is compared with the settle frame.
        if (prevDiff * config.baselineMultiplier > 1.0) {
            // FAST PATH: verify with 1 sample
            delay(POST_CLICK_RESAMPLE_DELAY_MS.milliseconds)
            val spikeBitmap = engine.captureBitmap(web) ?: return
            finalApplicablePeak = engine.computeDiff(baseBitmap, spikeBitmap)
            finalBaselineForReport = prevDiff
        } else {
            // SLOW PATH: wait longer with 3 samples
            var peakDiff = 0.0
            var lastBitmap = baseBitmap
            repeat(3) {
                // 750 / 3 gives three waits of 250 ms, for 750 ms of observation in total.
                delay((MIN_SPIKE_OBSERVE_MS / 3L).milliseconds)
                val currentBitmap = engine.captureBitmap(web)
                if (currentBitmap != null) {
                    // Each sample is compared with the previous successful one, not with the
                    // settle frame, so the peak is the largest single-step change.
                    val diff = engine.computeDiff(lastBitmap, currentBitmap)
                    Logger2.log(
                        "EngagedClick",
                        "postClick phase computed diff=$diff"
                    )
                    peakDiff = peakDiff.coerceAtLeast(diff)
                    lastBitmap = currentBitmap
                }
            }
            finalApplicablePeak = peakDiff
            finalBaselineForReport = prevDiff
        }

        // Step 3: Report.
        Logger2.log(
            "EngagedClick",
            "postClick Phase finished. diff=$finalApplicablePeak"
        )

        // Both checks must pass: with a threshold of 0.05, a multiplier of 2 and a baseline of
        // 0.02, a peak of 0.06 passes (0.06 >= 0.05 and 0.06 >= 0.04) but 0.045 fails.
        val absOk = finalApplicablePeak >= config.diffThreshold
        val relOk = finalApplicablePeak >= config.baselineMultiplier * finalBaselineForReport

        if (absOk && relOk) {
            Logger2.log(
                "EngagedClick",
                "EngagedClick reported"
            )
            // The flag is set before sending, so a later click is ignored even if no tracking
            // object exists.
            reported = true
            sendReport(
                EngagedClickReport(
                    EngagedClickAction.VISUAL_DIFF,
                    creativeProfileInfo.creativeProfile,
                    creativeProfileInfo.profileSource,
                    finalApplicablePeak,
                    finalBaselineForReport,
                    SystemClock.elapsedRealtime() - clickTimeMs
                )
            )
        }
    }

    private fun rescheduleVisualDetect() {
        val web = currentWebView() ?: return

        // Kill previous visual detect only.
        visualJob?.cancel()
        visualJob = null

        currentDiff = 0.0
        baselineDiff = 0.0

        visualJob = launchVisualLoop(web, CLICK_VISUAL_POLL_INTERVAL_MS)
    }

    private fun currentWebView(): WebView? = webViewRef?.get()

    private fun cancelClickJob() {
        clickJob?.cancel()
        clickJob = null
    }

    private fun cancelSemanticJobs() {
        semanticJobs.forEach { it.cancel() }
        semanticJobs.clear()
    }

    private fun sendReport(report: EngagedClickReport) {
        Logger2.log("EngagedClick", "reportEngagedClick: $report")
        // With no tracking object the report is only logged.
        params.engagedClickTrackingObject?.reportEngagedClick(report)
    }

    companion object {
        private const val CLICK_VISUAL_POLL_INTERVAL_MS = 50L
        private const val POST_CLICK_SETTLE_DELAY_MS = 100L
        private const val POST_CLICK_RESAMPLE_DELAY_MS = 50L
        private const val MIN_SPIKE_OBSERVE_MS = 750L

        /**
         * Only these profiles use the visual path; other profiles get only semantic reports.
         */
        private val PLAYABLE_PROFILES = listOf(
            CreativeProfile.PLAYABLE,
            CreativeProfile.LIKELY_PLAYABLE,
            CreativeProfile.INTERACTIVE_HTML
        )

        private const val POLL_INTERVAL_MS = 300L

        fun create(
            engagedClickParams: EngagedClickParams,
            mraidWebViewController: MraidWebViewController
        ): EngagedClickDetector {
            val detector = EngagedClickDetector(engagedClickParams)
            // The detector holds the controller's WebView only weakly, so it does not keep that
            // WebView alive.
            detector.webViewRef = WeakReference<WebView>(mraidWebViewController.mraidWebView)
            return detector
        }
    }
}
