/*
 * File-age and naming helpers plus the directory names and size limit shared by the asset cache.
 */
@file:JvmName("StorageRepositoryImplKt")

package io.adn.sdk.internal.data.repository

import java.io.File

internal fun File.isExpired(ttlMillis: Long, now: Long = System.currentTimeMillis()): Boolean {
    val lastModified = lastModified()
    // A lastModified of 0 never counts as expired; with a TTL of 1000, a file 1001 ms old is
    // expired and one 1000 ms old is not.
    return lastModified > 0 && now - lastModified > ttlMillis
}

internal fun File.isTempAsset(): Boolean {
    return name.startsWith(TEMP)
}

internal const val TEMP = "TEMP"

internal const val CACHE_DIR = "adn_assets"

internal const val CLASS_NAME = "FileCache"

internal const val SCRIPTS_DIR = "adn_scripts"

/**
 * 80 * 1024 * 1024 = 83,886,080 bytes.
 */
internal const val MIN_CACHE_SIZE_BYTES = 80 * 1024 * 1024
