/*
 * Declares the states, events and value types that the ad code passes around. These cover load and
 * show states, fullscreen and native events, how a scene closed, which redirects are allowed, file
 * kinds, where a video plays from, and video progress with its trackers.
 */
package io.adn.sdk.internal.domain.model.ad

internal sealed interface AdState {
    data object None : AdState
    data object Loading : AdState
    data object LoadSuccess : AdState
    data object LoadFailure : AdState
    data object Showing : AdState
    data object Destroyed : AdState
}

internal enum class DismissOrigin {
    System,
    User,
}

internal sealed interface FullscreenAdEvent {
    data object ClickThrough : FullscreenAdEvent
    data object Impression : FullscreenAdEvent
    data class Dismiss(val origin: DismissOrigin) : FullscreenAdEvent
}

/**
 * True only for a dismiss that the user started, never for System.
 */
internal fun FullscreenAdEvent.Dismiss.isClosedByUser(): Boolean = origin == DismissOrigin.User

internal enum class NativeAdEvent {
    ClickThrough,
    Impression,
}

internal enum class SceneCloseType {
    USER,
    AUTO,
    SKIP,
}

internal enum class RedirectionStrategy {
    AllowAll,
    OnlyClick,
    DisableAll,
}

internal enum class FileContentType {
    Image,
    Html,
    Video,
}

internal sealed interface PlayerSource {
    data class Local(val filePath: String) : PlayerSource
    data class Streaming(val url: String) : PlayerSource
}

internal data class PlaybackProgress(val currentMs: Long, val durationMs: Long) {
    val currentPosition: Long get() = currentMs
    val totalDuration: Long get() = durationMs
    /**
     * A zero or negative duration gives 0 instead of dividing by it. For example, 2500 of 10000 ms
     * gives 0.25, which is a fraction, not a percent.
     */
    val percentage: Float get() = if (durationMs > 0) currentMs.toFloat() / durationMs else 0f
    /**
     * Never negative: a position past the duration, such as 12000 of 10000 ms, gives 0.
     */
    val remainingMillis: Int get() = (durationMs - currentMs).coerceAtLeast(0).toInt()
}

/** Video event trackers; progress trackers are sorted by their threshold. */
internal data class AdVideoTracking(
    val mute: List<String> = emptyList(),
    val unMute: List<String> = emptyList(),
    val resume: List<String> = emptyList(),
    val pause: List<String> = emptyList(),
    val percentageProgressTrackers: List<PercentageTracker> = emptyList(),
    val timeProgressTrackers: List<TimeTracker> = emptyList(),
) {
    data class PercentageTracker(val percents: Int, val url: String)
    data class TimeTracker(val millis: Long, val url: String)
}
