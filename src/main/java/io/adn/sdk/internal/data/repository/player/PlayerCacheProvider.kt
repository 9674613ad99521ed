/*
 * Gives out one SimpleCache per absolute directory path. The caches live in a companion map that
 * every provider instance shares and locks on, since two SimpleCache instances may not use the
 * same directory.
 */
package io.adn.sdk.internal.data.repository.player

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/** The player's disk cache; one per directory and process, as SimpleCache requires. */
internal class PlayerCacheProvider(
    private val context: Context,
    private val cacheDirectory: File,
    private val maxCacheBytes: Long,
) {
    /**
     * The first caller for a directory fixes its size limit and database. A later provider for the
     * same path with a different maxCacheBytes gets the existing cache with the first limit.
     */
    fun getOrCreate(): Cache = synchronized(caches) {
        caches.getOrPut(cacheDirectory.absolutePath) {
            SimpleCache(cacheDirectory, LeastRecentlyUsedCacheEvictor(maxCacheBytes), StandaloneDatabaseProvider(context))
        }
    }

    private companion object {
        /**
         * Entries are only ever added, never removed.
         */
        val caches = mutableMapOf<String, Cache>()
    }
}
