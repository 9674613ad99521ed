package io.adn.sdk.internal.data.repository

/** Configuration for the script cache strategy. */
data class ScriptCacheConfig(
    val fileName: String,
    val urlMd5PrefsKey: String,
)
