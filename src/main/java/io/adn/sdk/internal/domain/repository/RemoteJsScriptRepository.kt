package io.adn.sdk.internal.domain.repository

import java.security.NoSuchAlgorithmException

/**
 * jsContent stays null until a fetch succeeds.
 */
internal interface RemoteJsScriptRepository {
    val jsContent: String?

    @Throws(NoSuchAlgorithmException::class)
    suspend fun fetch(url: String)
}
