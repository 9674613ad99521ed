package io.adn.sdk.internal.domain.repository

/** The last asset downloads, for the bid token. */
internal interface AssetDownloadMetricsRepository {
    fun record(info: AssetDownloadInfo)
    fun getAllDownloadInfo(): List<AssetDownloadInfo>
}

/** [downloadedSize] in megabytes, [downloadDuration] in seconds, [downloadSuccess] 1 or 0. */
internal data class AssetDownloadInfo(
    val date: String,
    val downloadSuccess: Int,
    val downloadedSize: Double,
    val downloadDuration: Double,
)
