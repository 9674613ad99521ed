/*
 * Keeps downloaded scripts in storage keyed by their URL and remembers the last URL asked for, so
 * getStaleScript, which takes no URL, can still look up that copy.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.File

/**
 * A script cached under its URL stays fresh for [ttlMs] after it was stored.
 */
internal class TtlUrlScriptCacheStrategy(
    private val storageRepository: StorageRepository,
    private val ttlMs: Long,
) : ScriptCacheStrategy {
    @Volatile
    private var lastUrl: String? = null

    override fun getFreshScript(url: String): File? {
        // Recorded before the lookup, so even a miss makes this URL the one getStaleScript uses.
        // Until the first call, getStaleScript returns null.
        lastUrl = url
        return storageRepository.getCachedFile(url, ttlMs)
    }

    override fun getStaleScript(): File? = lastUrl?.let { storageRepository.getCachedFile(it, null) }

    override fun store(url: String, downloaded: File): File {
        // If storage yields no target file, the downloaded file itself is returned and stays where
        // it is.
        val target = storageRepository.createFileFromUrl(url) ?: return downloaded
        downloaded.copyTo(target, overwrite = true)
        // The download is deleted only after it has been copied over any older file at target.
        downloaded.delete()
        return target
    }
}
