/*
 * Implements every DiagnosticReporter call as an expression that returns Unit. Start, success,
 * failure and plain events, and the show date, scene count, placement and bid updates, are all
 * accepted and dropped. The update blocks passed in are never invoked, so no builder is changed.
 */
package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * The reporter while diagnostics are off: it sends nothing.
 */
internal class NoOpDiagnosticReporterImpl : DiagnosticReporter {
    /**
     * The update block is not run, so a caller can't rely on anything it would set.
     */
    override fun reportStart(diagnosticEventBuilder: DiagnosticEventBuilder, updateBlock: DiagnosticEventBuilder.() -> Unit) = Unit
    override fun reportSuccess(diagnosticEventBuilder: DiagnosticEventBuilder, updateBlock: DiagnosticEventBuilder.() -> Unit) = Unit
    override fun reportFailure(diagnosticEventBuilder: DiagnosticEventBuilder, exception: AdException) = Unit
    override fun reportEvent(diagnosticEventBuilder: DiagnosticEventBuilder, updateBlock: DiagnosticEventBuilder.() -> Unit) = Unit
    override fun updateShowStartedDate() = Unit
    override fun updateExpectedSceneCount(sceneCount: Int) = Unit
    override fun updateAdPlacement(adPlacement: AdnAdPlacement) = Unit
    override fun updateBidInfo(response: BidResponse) = Unit
}
