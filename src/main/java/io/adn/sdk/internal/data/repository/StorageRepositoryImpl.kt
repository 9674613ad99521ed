/*
 * Manages SDK files in app-private storage: URL-keyed cached assets named by the MD5 of the URL,
 * temporary download files, persistent scripts in their own directory, and bundled assets.
 * createFileFromUrl and getCachedFile map a URL to the same path, so a file written there is found
 * later until its age passes the TTL. cleanup prunes the asset directory and a player cache
 * directory under the app cache dir, deleting files older than seven days, and also deletes temp
 * files in the asset directory.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.toMD5
import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.File

internal class StorageRepositoryImpl(
    private val context: Context
) : StorageRepository {

    private fun getCacheDir(): File? {
        return context.getDir(CACHE_DIR, Context.MODE_PRIVATE)
    }

    override fun getCachedFile(url: String, ttlMillis: Long?): File? {
        val file = createFileFromUrl(url)
        // With a null TTL any existing file is returned whatever its age.
        return if (file != null && file.exists() && (ttlMillis == null || !file.isExpired(ttlMillis))) file else null
    }

    override fun createFileFromUrl(url: String): File? {
        return runCatching { File(getCacheDir(), url.toMD5()) }
            .onFailure { Logger.e(CLASS_NAME, it) }
            .getOrNull()
    }

    override fun getAssetContent(assetName: String): String {
        return context.assets.open(assetName).bufferedReader().use { it.readText() }
    }

    override fun createTempFile(): File? {
        return runCatching { File(getCacheDir(), "$TEMP${randomUUID()}") }
            .onFailure { Logger.e(CLASS_NAME, it) }
            .getOrNull()
    }

    override fun getPersistentScriptFile(name: String): File? {
        return runCatching {
            File(context.getDir(SCRIPTS_DIR, Context.MODE_PRIVATE), name)
        }.onFailure { Logger.e(CLASS_NAME, it) }.getOrNull()
    }

    override fun cleanup() {
        // 7 days
        cleanupExpiredAssetCache(604_800_000L)
        cleanupExpiredExoPlayerCache(604_800_000L)
    }

    private fun cleanupExpiredAssetCache(ttlMillis: Long) {
        runCatching {
            val cacheDir = getCacheDir()?.takeIf { it.isDirectory } ?: return
            val now = System.currentTimeMillis()
            // Temp files are removed whatever their age, along with files past the TTL.
            cacheDir.cleanDirectory { it.isTempAsset() || it.isExpired(ttlMillis, now) }

            // When the device is low on space, drop every cached asset
            val availableBytes = cacheDir.freeSpace
            // A free-space reading of 0 is outside the range and leaves the cache alone; 50 MB
            // free is below the 80 MB limit and removes every cached file.
            if (availableBytes in 1..<MIN_CACHE_SIZE_BYTES) {
                cacheDir.cleanDirectory { it.isFile }
            }
        }.onFailure {
            Logger.e(CLASS_NAME, it)
        }
    }

    private fun cleanupExpiredExoPlayerCache(ttlMillis: Long) {
        runCatching {
            // Only age is checked here, with no temp-name or low-space rule.
            val exoplayerCacheDir = File(context.cacheDir, "adn_exoplayer_cache")
            if (exoplayerCacheDir.isDirectory) {
                val now = System.currentTimeMillis()
                exoplayerCacheDir.cleanDirectory { file ->
                    file.isExpired(ttlMillis, now)
                }
            }
        }.onFailure {
            Logger.e(CLASS_NAME, it)
        }
    }

    private fun File.cleanDirectory(predicate: (File) -> Boolean) {
        listFiles()?.forEach { file ->
            when {
                file.isFile -> if (predicate(file)) file.delete()
                file.isDirectory -> {
                    file.cleanDirectory(predicate)
                    // Subdirectories left empty by the recursive pass are deleted as well.
                    if (file.listFiles().isNullOrEmpty()) file.delete()
                }
            }
        }
    }
}
