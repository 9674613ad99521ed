package io.adn.sdk.internal.domain.model

/** Whether a video is downloaded whole before it plays or streamed through the player cache. */
internal enum class VideoPreloadStrategy {
    Download,
    Streaming,
}

/** What the ad says about a video file, in bytes and milliseconds. */
internal data class VideoMetadata(
    val sizeBytes: Long?,
    val durationMs: Long?,
)
