/*
 * Declares where diagnostic events are sent, one at a time.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent

internal interface DiagnosticTracker {
    fun trackEvent(event: DiagnosticEvent)
}
