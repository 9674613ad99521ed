/*
 * Holds one session's id, its running count and its start date as text.
 */
package io.adn.sdk.internal.domain.model.analytics

internal data class SessionContext(
    val sessionId: String,
    val sessionCount: Int,
    val sessionStartDate: String,
)
