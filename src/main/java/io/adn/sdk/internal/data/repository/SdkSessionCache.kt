package io.adn.sdk.internal.data.repository

/** In-memory copy of the session values kept in preferences. */
internal data class SdkSessionCache(
    var installDate: String?,
    var appOpenCount: Int,
    var sessionCount: Int,
    var lastAppOpenDate: String?,
)
