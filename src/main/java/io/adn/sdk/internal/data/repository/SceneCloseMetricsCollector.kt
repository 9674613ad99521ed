/*
 * Tracks one scene from show to close and reports its timing and interaction figures as a
 * SceneCloseMetrics. onSceneShow records the start time and when the close button becomes visible.
 * Click-through, background and foreground callbacks open and close intervals, whose lengths are
 * subtracted from visible time. Interaction and playable events update counters and flags, and
 * onSceneClose or onSceneSkipped records the end time and close type. buildMetrics derives the
 * durations from this shared state, so it returns null timings unless onSceneShow and a close call
 * came first.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ad.SceneCloseType
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement
import kotlin.math.round

/**
 * Receives all scene lifecycle and user interaction events, then accumulates
 * telemetry until [buildMetrics] is called at close time.
 *
 * Timing formulas (all values in seconds, never negative):
 * - closeButtonVisible    = sceneShow + closeDelay * 1000
 * - timeToClose           = (sceneClose - closeButtonVisible - redirectionTime - backgroundTime) / 1000
 * - timeToStart           = (gameStarted - sceneShow)                                           / 1000
 * - totalSceneVisibleTime = (sceneClose - sceneShow - redirectionTime - backgroundTime)          / 1000
 */
internal class SceneCloseMetricsCollector(
    private val assetId: String?,
    private val assetType: String,
    private val closeDelaySeconds: Int,
) {
    // ── Timestamps ──────────────────────────────────────────────────────────
    private var sceneShowTime: Long? = null
    private var sceneCloseTime: Long? = null
    private var gameStartedTime: Long? = null

    // ── Close timer ──────────────────────────────────────────────────────────
    private var closeButtonVisibleTime: Long? = null

    // ── Background tracking ──────────────────────────────────────────────────
    private var lastBackgroundTime: Long? = null
    /**
     * Milliseconds, summed across all finished background intervals and subtracted in
     * calculateShowDuration and calculateTimeToClose; the list below keeps each interval in
     * seconds.
     */
    private var accumulatedBackgroundTime: Long = 0L
    private val backgroundDurations = mutableListOf<Double>()

    // ── Redirection tracking ─────────────────────────────────────────────────
    private var lastRedirectionStartTime: Long? = null
    /**
     * Milliseconds, summed like accumulatedBackgroundTime, but for time spent away after a
     * click-through.
     */
    private var accumulatedRedirectionTime: Long = 0L
    private val redirectionDurations = mutableListOf<Double>()

    // ── User interaction ─────────────────────────────────────────────────────
    private var touchCount = 0
    private var swipeCount = 0
    private var totalSwipeDuration: Double = 0.0
    private var ctaClickCount = 0

    // ── Scene state ──────────────────────────────────────────────────────────
    private var isSkipped = false
    /**
     * Stays USER until onSceneClose picks SKIP, AUTO or USER.
     */
    private var closeType: SceneCloseType = SceneCloseType.USER

    // ── Playable specific ────────────────────────────────────────────────────
    private var gameStarted = false
    /**
     * Null means no outcome was reported; a later GameWon or GameLost overwrites an earlier one.
     */
    private var wonGame: Boolean? = null
    private var detectedFramework: String? = null

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun calculateDuration(startTime: Long): Double = (System.currentTimeMillis() - startTime) / 1000.0

    private fun isCtaAction(element: AdnClickElement): Boolean =
        when (element) {
            AdnClickElement.Cta,
            AdnClickElement.StoreOverlay,
            AdnClickElement.GoToStore,
            AdnClickElement.BubbleOverlay,
            -> true

            else -> false
        }

    // ── Timing getters ───────────────────────────────────────────────────────

    /**
     * Time between the close button becoming visible and the scene closing.
     * Formula: (sceneClose - closeButtonVisible - redirectionTime - backgroundTime) / 1000
     */
    private fun calculateTimeToClose(): Double? {
        if (isSkipped) return null
        val closeBtnTime = closeButtonVisibleTime ?: return null
        val closeTime = sceneCloseTime ?: return null
        // A close before the button's visible time gives null rather than a negative value.
        if (closeTime < closeBtnTime) return null

        // Example with a 5 s delay: shown at 0, closed at 12000, 3000 ms redirection and 1000 ms
        // background gives (12000 - 5000 - 3000 - 1000) / 1000 = 3.0.
        val totalMs = closeTime - closeBtnTime - accumulatedRedirectionTime - accumulatedBackgroundTime
        return (totalMs / 1000.0).coerceAtLeast(0.0)
    }

    private fun calculateTimeToStart(): Double? {
        if (isSkipped) return null
        val started = gameStartedTime ?: return null
        val show = sceneShowTime ?: return null
        // Uses the timestamp passed with the first GameStarted event, not the time it was
        // processed.
        return ((started - show) / 1000.0).coerceAtLeast(0.0)
    }

    /** null if isSkipped or no swipe was performed. */
    private fun calculateSwipeDuration(): Double? {
        if (isSkipped || swipeCount == 0) return null
        // Rounds to three decimals, so a total of 1.23456 s reports 1.235.
        return round(totalSwipeDuration * 1000.0) / 1000.0
    }

    /** null if isSkipped or the scene has not been both shown and closed. */
    private fun calculateShowDuration(): Double? {
        if (isSkipped) return null
        val show = sceneShowTime ?: return null
        val close = sceneCloseTime ?: return null
        // Example: shown at 0, closed at 20000, 4000 ms background and 2000 ms redirection gives
        // 14.0 s.
        val totalMs = close - show - accumulatedBackgroundTime - accumulatedRedirectionTime
        return (totalMs / 1000.0).coerceAtLeast(0.0)
    }

    // ── Background / redirection handlers ────────────────────────────────────

    private fun handleRedirectionWithBackground() {
        val bgStart = lastBackgroundTime ?: return
        val redirStart = lastRedirectionStartTime ?: return
        // The whole span from the earlier of the two starts is counted once, as redirection, and
        // never as background.
        val overlapStart = minOf(bgStart, redirStart)
        val duration = calculateDuration(overlapStart)
        redirectionDurations.add(duration)
        // Truncates to whole milliseconds: 2.3456 s adds 2345 ms.
        accumulatedRedirectionTime += (duration * 1000).toLong()
        lastBackgroundTime = null
        lastRedirectionStartTime = null
    }

    private fun handleRedirectionEnd() {
        val startTime = lastRedirectionStartTime ?: return
        val duration = calculateDuration(startTime)
        redirectionDurations.add(duration)
        accumulatedRedirectionTime += (duration * 1000).toLong()
        lastRedirectionStartTime = null
    }

    private fun handleBackgroundOnly() {
        val bgTime = lastBackgroundTime ?: return
        val duration = calculateDuration(bgTime)
        backgroundDurations.add(duration)
        accumulatedBackgroundTime += (duration * 1000).toLong()
        lastBackgroundTime = null
    }

    private fun handleGameStarted(receivedAtMs: Long) {
        // Only the first GameStarted counts, so timeToStart keeps its earliest value.
        if (gameStarted) return
        gameStarted = true
        gameStartedTime = receivedAtMs
    }

    private fun onRedirectionStart() {
        // Drops any pending background start, so leaving the app for the click-through is timed as
        // redirection and not as background.
        lastBackgroundTime = null
        lastRedirectionStartTime = System.currentTimeMillis()
    }

    private fun onSwipe(durationSeconds: Double) {
        swipeCount += 1
        totalSwipeDuration += durationSeconds
    }

    // ── Public API ───────────────────────────────────────────────────────────

    fun trackPlayableAnalyticsEvent(event: PlayableAnalyticsEvent, receivedAtMs: Long = System.currentTimeMillis()) {
        when (event) {
            PlayableAnalyticsEvent.GameStarted -> handleGameStarted(receivedAtMs)
            PlayableAnalyticsEvent.GameWon -> wonGame = true
            PlayableAnalyticsEvent.GameLost -> wonGame = false
            PlayableAnalyticsEvent.CtaClick -> ctaClickCount += 1
            is PlayableAnalyticsEvent.Framework -> detectedFramework = event.name
        }
    }

    fun onSceneShow() {
        val now = System.currentTimeMillis()
        sceneShowTime = now
        // With closeDelaySeconds 5 and now 1000, the button counts as visible at 6000.
        closeButtonVisibleTime = now + closeDelaySeconds * 1000L
    }

    fun onSceneClose(autoClose: Boolean = false) {
        sceneCloseTime = System.currentTimeMillis()
        // Skip takes priority over autoClose, so a skipped scene always reports SKIP.
        closeType = when {
            isSkipped -> SceneCloseType.SKIP
            autoClose -> SceneCloseType.AUTO
            else -> SceneCloseType.USER
        }
    }

    fun onSceneSkipped() {
        isSkipped = true
        // Closes with autoClose false and overwrites any earlier close time.
        onSceneClose()
    }

    fun onUserInteraction(type: UserInteractionType) {
        when (type) {
            is UserInteractionType.Touch -> touchCount += 1
            is UserInteractionType.Swipe -> onSwipe(type.durationSeconds)
        }
    }

    fun onClickThrough(element: AdnClickElement) {
        // CTA clicks are also counted by the playable CtaClick event, and both paths add to the
        // same counter.
        if (isCtaAction(element)) ctaClickCount += 1
        onRedirectionStart()
    }

    fun onAppBackground() {
        // While a redirection is open, going to background is treated as part of it and is not
        // recorded separately.
        if (lastRedirectionStartTime == null) {
            lastBackgroundTime = System.currentTimeMillis()
        }
    }

    fun onAppForeground() {
        val redirActive = lastRedirectionStartTime != null
        val bgActive = lastBackgroundTime != null

        // Exactly one handler runs, and a combined case is charged to redirection only; a
        // foreground with nothing open does nothing.
        when {
            redirActive && bgActive -> handleRedirectionWithBackground()
            bgActive -> handleBackgroundOnly()
            redirActive -> handleRedirectionEnd()
        }
    }

    /**
     * Builds the final [SceneCloseMetrics]. Call this at close time.
     * If [isSkipped] is true, touchCount/swipeCount/ctaClickCount are forced to 0.
     */
    fun buildMetrics(): SceneCloseMetrics = SceneCloseMetrics(
        assetId = assetId,
        assetType = assetType,
        showDuration = calculateShowDuration(),
        timeToClose = calculateTimeToClose(),
        closeType = closeType,
        redirectionsDurations = redirectionDurations,
        backgroundDurations = backgroundDurations,
        tapCount = if (isSkipped) 0 else touchCount,
        swipeCount = if (isSkipped) 0 else swipeCount,
        ctaClickCount = if (isSkipped) 0 else ctaClickCount,
        swipeDuration = calculateSwipeDuration(),
        isSkipped = isSkipped,
        gameStarted = if (isSkipped) false else gameStarted,
        wonGame = if (isSkipped) null else wonGame,
        timeToStart = calculateTimeToStart(),
        detectedFramework = if (isSkipped) null else detectedFramework,
    )
}
