/*
 * Builds cache-backed data source factories for streaming playback, with HTTP as the upstream for
 * cache misses. It also checks whether a URL's bytes are fully present in that cache. Both paths
 * use the cache returned by cacheProvider.getOrCreate().
 */
package io.adn.sdk.internal.data.repository.player

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.ContentMetadata

internal class PlayerCacheDataSourceFactory(
    private val cacheProvider: PlayerCacheProvider
) {
    /**
     * Created once and shared by every create() call. It uses a 30 s connect timeout and a 60 s
     * read timeout, and allows redirects between http and https.
     */
    private val upstreamFactory: DataSource.Factory by lazy {
        DefaultHttpDataSource.Factory()
            .setUserAgent("ADN-SDK")
            .setConnectTimeoutMs(30_000)
            .setReadTimeoutMs(60_000)
            .setAllowCrossProtocolRedirects(true)
    }

    fun create(): CacheDataSource.Factory {
        val cache: Cache = cacheProvider.getOrCreate()

        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
    }

    fun isFullyCached(
        url: String,
        expectedSizeBytes: Long?
    ): Boolean {
        val cache = cacheProvider.getOrCreate()

        // Reads the content length recorded in the cache metadata and maps LENGTH_UNSET to null.
        val contentLength = cache
            .getContentMetadata(url)
            .get(ContentMetadata.KEY_CONTENT_LENGTH, C.LENGTH_UNSET.toLong())
            .takeIf { it != C.LENGTH_UNSET.toLong() }

        // The length recorded in the cache takes precedence over the caller's expected size. When
        // neither is known, the content is treated as not cached.
        val lengthToCheck = contentLength
            ?: expectedSizeBytes
            ?: return false

        // Requires bytes 0 to lengthToCheck to be cached with no gaps. For example, with 5,000,000
        // bytes recorded but only the first 3 MB stored, this returns false.
        return cache.isCached(url, 0, lengthToCheck)
    }

}
