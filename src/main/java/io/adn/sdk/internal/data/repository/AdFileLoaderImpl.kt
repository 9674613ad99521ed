/*
 * Maps an ad file URL to a file in the local cache that StorageRepository provides, downloading it
 * through RemoteDataSource only when that file does not exist yet. downloadFile streams the body
 * into a temporary file on the IO dispatcher, and loadAdFile then moves that file to the cache
 * path, renaming it or copying it when the rename fails. Each download attempt that got a
 * temporary file is recorded in AssetDownloadMetricsRepository with its size and duration. Errors
 * reach callers as AdException: AssetCacheError when no file can be created, AssetDownloadError
 * for any other failure.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.utils.toMegabytes
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.AssetDownloadInfo
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps ad files in the asset cache under the MD5 of their URL; a file already there is not
 * downloaded again. Every download is recorded for the bid token.
 */
internal class AdFileLoaderImpl(
    private val remoteDataSource: RemoteDataSource,
    private val storageRepository: StorageRepository,
    private val assetDownloadMetricsRepository: AssetDownloadMetricsRepository,
) : AdFileLoader {
    /**
     * A null result means there is no cache location; the AssetCacheError is thrown and passes
     * through loadAdFile's recovery unchanged.
     */
    private fun cacheFile(url: String): File =
        storageRepository.createFileFromUrl(url) ?: throw AdException(AdError.AssetCacheError)

    /**
     * Nothing is downloaded here: the result points at the cache path, and fromCache tells whether
     * a file is already stored there.
     */
    override fun getAdFile(url: String, contentType: FileContentType): FileResource.Local {
        val file = cacheFile(url)
        return FileResource.Local(file.path, url, contentType, fromCache = file.exists())
    }

    override suspend fun loadAdFile(url: String, contentType: FileContentType): Result<FileResource.Local> = runCatching {
        val target = cacheFile(url)
        // A cache hit returns before any download, so it records no metrics.
        if (target.exists()) return@runCatching FileResource.Local(target.path, url, contentType, fromCache = true)
        // The download goes to a temporary file, so the cache path is only written after the whole
        // body has arrived.
        val downloaded = downloadFile(url)
        // renameTo can fail, for example across file systems; the fallback copies the file over
        // the target and then removes the temporary one.
        if (!downloaded.renameTo(target)) {
            downloaded.copyTo(target, overwrite = true)
            downloaded.delete()
        }
        FileResource.Local(target.path, url, contentType, fromCache = false)
    }.recoverCatching { throw if (it is AdException) it else AdException(AdError.AssetDownloadError, it.message) }

    override suspend fun downloadFile(url: String): File = withContext(Dispatchers.IO) {
        val start = System.currentTimeMillis()
        // A null temporary file throws before the timed block, so that case is not recorded in the
        // metrics.
        val file = storageRepository.createTempFile() ?: throw AdException(AdError.AssetCacheError)
        runCatching {
            // Creates the parent directory in case it does not exist yet.
            file.parentFile?.mkdirs()
            remoteDataSource.loadAdFile(url).toInputStream().use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        }.onFailure { file.delete() }
            .also { result -> record(result.isSuccess, if (result.isSuccess) file.length() else 0L, start) }
            .getOrThrow()
        file
    }

    /**
     * Duration is taken from the start time to now in seconds, so 2500 ms becomes 2.5; success is
     * stored as 1 or 0.
     */
    private fun record(success: Boolean, bytes: Long, start: Long) {
        assetDownloadMetricsRepository.record(
            AssetDownloadInfo(
                date = utcNow(),
                downloadSuccess = if (success) 1 else 0,
                downloadedSize = bytes.toMegabytes(),
                downloadDuration = (System.currentTimeMillis() - start) / 1000.0,
            ),
        )
    }
}
