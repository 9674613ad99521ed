package io.adn.sdk.internal.domain.repository

import java.security.NoSuchAlgorithmException

/**
 * Before a fetch has succeeded, jsContent is the bundled fallback script.
 */
internal interface RemoteJsScriptRepository {
    val jsContent: String

    @Throws(NoSuchAlgorithmException::class)
    suspend fun fetch(url: String)
}
