package io.adn.sdk.internal.domain.repository

import java.io.File

internal interface StorageRepository {
    fun getCachedFile(url: String, ttlMillis: Long?): File?
    fun createFileFromUrl(url: String): File?
    fun getAssetContent(assetName: String): String
    fun createTempFile(): File?
    fun getPersistentScriptFile(name: String): File?
    fun cleanup()
}
