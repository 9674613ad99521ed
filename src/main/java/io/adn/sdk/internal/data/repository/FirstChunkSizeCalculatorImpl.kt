package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator

/** About the first [SECONDS] seconds of the video, at least [MIN_BYTES] (or the whole file). */
internal class FirstChunkSizeCalculatorImpl : FirstChunkSizeCalculator {
    override fun calculate(videoMetadata: VideoMetadata): Long {
        val size = videoMetadata.sizeBytes ?: return MIN_BYTES
        val duration = videoMetadata.durationMs?.takeIf { it > 0 } ?: return minOf(size, MIN_BYTES)
        return minOf(size, maxOf(MIN_BYTES, size * SECONDS * 1000 / duration))
    }

    private companion object {
        const val SECONDS = 5L
        const val MIN_BYTES = 512L * 1024L
    }
}
