package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import java.security.NoSuchAlgorithmException
import java.util.concurrent.atomic.AtomicReference

/**
 * Generic implementation of [RemoteJsScriptRepository]. Composes:
 *
 * - [cacheStrategy]: decides fresh cache hit, where stale content and the downloaded bytes live.
 * - [adFileLoader]: network download.
 * - [storageRepository]: reads bundled fallback asset.
 * - [fallbackAssetName]: name of the bundled fallback asset.
 */
internal class RemoteJsScriptRepositoryImpl(
    private val storageRepository: StorageRepository,
    private val adFileLoader: AdFileLoader,
    private val cacheStrategy: ScriptCacheStrategy,
    private val fallbackAssetName: String,
) : RemoteJsScriptRepository {

    /**
     * Null until the first fetch; jsContent then falls back to the bundled asset.
     */
    private val content = AtomicReference<String?>(null)

    @Throws(NoSuchAlgorithmException::class)
    override suspend fun fetch(url: String) {
        // A fresh cache hit is used as is and skips the network download.
        cacheStrategy.getFreshScript(url)?.let { cached ->
            content.set(cached.readText())
            return
        }

        val stale = cacheStrategy.getStaleScript()?.readText()
        // Set before downloading so readers get stale or bundled content meanwhile, and keep it if
        // the download throws.
        content.set(stale ?: storageRepository.getAssetContent(fallbackAssetName))

        val downloaded = adFileLoader.downloadFile(url)
        // Replaced only after store succeeds.
        content.set(cacheStrategy.store(url, downloaded).readText())
    }

    override val jsContent: String
        get() = content.get() ?: storageRepository.getAssetContent(fallbackAssetName)
}
