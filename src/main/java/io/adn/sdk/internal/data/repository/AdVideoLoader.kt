/*
 * Chooses how an ad video is fetched: the Download strategy stores the whole file through
 * AdFileLoader, which serves a cached copy when one exists, while the Streaming strategy hands the
 * URL and metadata to StreamingVideoLoader. Both paths return a Result, so failures stay inside
 * it.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.repository.player.StreamingVideoLoader
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.AdFileLoader

/** A video downloaded whole into the asset cache, or its first part cached for streaming. */
internal class AdVideoLoader(
    private val fileLoader: AdFileLoader,
    private val streamingVideoLoader: StreamingVideoLoader,
) {
    suspend fun load(url: String, strategy: VideoPreloadStrategy, videoMetadata: VideoMetadata): Result<FileResource> =
        when (strategy) {
            VideoPreloadStrategy.Download -> fileLoader.loadAdFile(url, FileContentType.Video)
            VideoPreloadStrategy.Streaming -> streamingVideoLoader.preload(url, videoMetadata)
        }
}
