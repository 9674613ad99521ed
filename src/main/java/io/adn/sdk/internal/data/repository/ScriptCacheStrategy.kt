package io.adn.sdk.internal.data.repository

import java.io.File
import java.security.NoSuchAlgorithmException

/**
 * Strategy controlling how a downloaded remote JS script is cached and invalidated.
 */
interface ScriptCacheStrategy {
    /** Returns a cached file when it is still considered fresh for [url], or null otherwise. */
    @Throws(NoSuchAlgorithmException::class)
    fun getFreshScript(url: String): File?

    /** Returns any previously cached content even if the cache is now considered stale. */
    fun getStaleScript(): File?

    /**
     * Persists [downloaded] as the cached script for [url] and returns the persisted file.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun store(url: String, downloaded: File): File
}
