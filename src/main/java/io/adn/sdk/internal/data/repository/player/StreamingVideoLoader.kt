/*
 * Preloads a streamed video into the player's cache on the IO dispatcher. If the whole file is not
 * cached yet, only its first chunk, sized by FirstChunkSizeCalculator, is written. The result is a
 * streaming resource for the URL that records whether the file was already cached, and any failure
 * comes back as a failed Result wrapping AssetPreloadError.
 */
package io.adn.sdk.internal.data.repository.player

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Caches the first part of a streamed video so that it starts at once. */
internal class StreamingVideoLoader(
    private val cacheDataSourceFactory: PlayerCacheDataSourceFactory,
    private val firstChunkSizeCalculator: FirstChunkSizeCalculator,
) {
    suspend fun preload(url: String, videoMetadata: VideoMetadata): Result<FileResource> = withContext(Dispatchers.IO) {
        runCatching {
            val cached = cacheDataSourceFactory.isFullyCached(url, videoMetadata.sizeBytes)
            if (!cached) {
                // The range starts at byte 0 with the calculated length, e.g. a length of 500000
                // covers bytes 0 to 499999.
                val spec = DataSpec(Uri.parse(url), 0, firstChunkSizeCalculator.calculate(videoMetadata))
                // CacheWriter.cache blocks until the range is written, which is why this runs on
                // Dispatchers.IO. The null arguments leave out a temporary buffer and a progress
                // listener.
                CacheWriter(cacheDataSourceFactory.create().createDataSource(), spec, null, null).cache()
            }
            // fromCache is true only when nothing had to be downloaded here.
            FileResource.Streaming(url, FileContentType.Video, fromCache = cached)
        }.recoverCatching { throw AdException(AdError.AssetPreloadError, it.message) }
    }
}
