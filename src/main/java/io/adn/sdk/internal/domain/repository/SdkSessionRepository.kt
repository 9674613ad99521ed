package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.analytics.SessionContext

/** App opens and sessions since install, kept in the SDK's preferences. */
internal interface SdkSessionRepository {
    val sessionId: String
    val appOpenId: String
    val appOpenDate: String
    val previousSessionStartDate: String?
    val installDate: String
    val appOpenCount: Int
    val sessionCount: Int
    val sessionStartDate: String
    val sessionDuration: Int
    val currentSessionContext: SessionContext

    fun handleAppBackground()
    fun handleAppForeground()
    fun startNewSession()
    fun handleAppStart()
    fun incrementAppOpenCount()
    fun initializeInstallDateIfNeeded()
}
