/*
 * Keeps a bounded in-memory history of downloads; both methods are synchronized on the instance,
 * and reads return a copy of the list.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.repository.AssetDownloadInfo
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository

/** Keeps the last [maxSize] downloads of this process. */
internal class AssetDownloadMetricsRepositoryImpl(private val maxSize: Int = 10) : AssetDownloadMetricsRepository {
    private val downloads = ArrayDeque<AssetDownloadInfo>()

    @Synchronized
    override fun record(info: AssetDownloadInfo) {
        // When full, the oldest entry is evicted first; with maxSize 10, the 11th record drops the
        // 1st.
        if (downloads.size >= maxSize) downloads.removeFirst()
        downloads.addLast(info)
    }

    @Synchronized
    override fun getAllDownloadInfo(): List<AssetDownloadInfo> = downloads.toList()
}
