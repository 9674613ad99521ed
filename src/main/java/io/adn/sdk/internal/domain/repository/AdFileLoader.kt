package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import java.io.File

/** Downloads ad files into the asset cache. */
internal interface AdFileLoader {
    /** The cache entry of [url], whether or not it is there yet. */
    fun getAdFile(url: String, contentType: FileContentType): FileResource.Local

    suspend fun loadAdFile(url: String, contentType: FileContentType): Result<FileResource.Local>

    /** Downloads [url] into a new temporary file. */
    suspend fun downloadFile(url: String): File
}
