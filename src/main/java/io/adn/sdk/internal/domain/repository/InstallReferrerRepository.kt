package io.adn.sdk.internal.domain.repository

internal interface InstallReferrerRepository {
    /** The Play install referrer, or null when it can't be read. */
    suspend fun getInstallReferrer(): String?
}

internal interface InstallReferrerStorage {
    fun isAttributionTracked(): Boolean
    fun setAttributionTracked()
}

internal interface RemoteDataRepository {
    suspend fun triggerAdnInstallAttributionCallback(url: String)
}
