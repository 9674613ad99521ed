/*
 * Queues diagnostic reports on a background scope and sends each built event to the tracker. The
 * start, success and failure calls first check and advance the builder's report state. reportEvent
 * skips that check. Each queued report applies the caller's update block, copies the shared ad
 * cache into the builder, adds the thermal state where needed, and then builds and tracks the
 * event. The update methods write to that cache at once, so a report includes whatever the cache
 * holds when its coroutine runs.
 */
package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticAdCache
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.analytics.DiagnosticReportState
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.DiagnosticTracker
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The default scope uses a SupervisorJob, so a report coroutine that fails does not cancel the
 * other reports.
 */
internal class DiagnosticReporterImpl(
    private val tracker: DiagnosticTracker,
    private val cache: DiagnosticAdCache,
    private val deviceMetricsRepository: DeviceMetricsRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
) : DiagnosticReporter {
    // Each report waits for the one queued before it, so reports run one at a time in call order.
    private var lastReport: Job? = null

    private fun addThermalStateIfNeeded(builder: DiagnosticEventBuilder) {
        if (builder.shouldAddThermalState()) {
            builder.enrichWithThermalState(deviceMetricsRepository.getCurrentThermalState())
        }
    }

    // Only ad loading and fullscreen scene show events carry the thermal state.
    private fun DiagnosticEventBuilder.shouldAddThermalState(): Boolean =
        this is DiagnosticEventBuilder.AdLoading || this is DiagnosticEventBuilder.FullscreenSceneShow

    /**
     * An expectedState of null accepts any current state. Otherwise the current state must equal
     * expectedState. The call is also skipped when the builder is already in newState. For
     * example, reportStart on a builder in None moves it to Start and reports, while a second
     * reportStart finds Start instead of None and does nothing.
     */
    private fun reportIfStateMatches(
        builder: DiagnosticEventBuilder,
        expectedState: DiagnosticReportState? = null,
        newState: DiagnosticReportState,
        updateBlock: DiagnosticEventBuilder.() -> Unit = {},
        block: () -> Unit
    ) {
        val expectedStateMatches = expectedState == null || builder.reportState == expectedState
        if (expectedStateMatches && builder.reportState != newState) {
            // The state changes on the caller's thread before the report is queued, so an
            // immediate repeat call is already rejected even though the first event has not been
            // sent yet.
            builder.reportState = newState
            report(builder, updateBlock, block)
        }
    }

    private fun report(
        builder: DiagnosticEventBuilder,
        updateBlock: DiagnosticEventBuilder.() -> Unit,
        block: () -> Unit
    ) {
        // Holding the lock while lastReport is read and replaced stops two callers from chaining
        // onto the same previous job and losing their order.
        synchronized(this) {
            val previous = lastReport
            lastReport = scope.launch {
                previous?.join()
                // An exception from the update block, the cache copy, the thermal read or the
                // tracker is caught and dropped. The report job still completes, so the next
                // report's join returns and that report proceeds.
                runCatching {
                    updateBlock(builder)
                    builder.updateData(cache)
                    addThermalStateIfNeeded(builder)
                    block()
                }
            }
        }
    }

    override fun reportEvent(
        diagnosticEventBuilder: DiagnosticEventBuilder,
        updateBlock: DiagnosticEventBuilder.() -> Unit
    ) {
        report(diagnosticEventBuilder, updateBlock = updateBlock) {
            tracker.trackEvent(diagnosticEventBuilder.build())
        }
    }

    override fun reportFailure(diagnosticEventBuilder: DiagnosticEventBuilder, exception: AdException) {
        // Failure and success both move the builder to End from any state. The first of the two to
        // arrive is reported, and a later one is skipped.
        reportIfStateMatches(diagnosticEventBuilder, newState = DiagnosticReportState.End) {
            tracker.trackEvent(diagnosticEventBuilder.buildFailure(exception))
        }
    }

    override fun reportStart(
        diagnosticEventBuilder: DiagnosticEventBuilder,
        updateBlock: DiagnosticEventBuilder.() -> Unit
    ) {
        reportIfStateMatches(
            diagnosticEventBuilder,
            expectedState = DiagnosticReportState.None,
            newState = DiagnosticReportState.Start,
            updateBlock = updateBlock
        ) {
            tracker.trackEvent(diagnosticEventBuilder.buildStart())
        }
    }

    override fun reportSuccess(
        diagnosticEventBuilder: DiagnosticEventBuilder,
        updateBlock: DiagnosticEventBuilder.() -> Unit
    ) {
        reportIfStateMatches(
            diagnosticEventBuilder,
            newState = DiagnosticReportState.End,
            updateBlock = updateBlock
        ) {
            tracker.trackEvent(diagnosticEventBuilder.buildSuccess())
        }
    }

    override fun updateAdPlacement(adPlacement: AdnAdPlacement) {
        cache.adPlacement = adPlacement
    }

    override fun updateBidInfo(response: BidResponse) {
        cache.bidExtra = response.extras
    }

    override fun updateExpectedSceneCount(sceneCount: Int) {
        cache.expectedSceneCount = sceneCount
    }

    override fun updateShowStartedDate() {
        cache.showStartDate = utcNow()
    }
}
