/*
 * Declares the analytics contract and the top-level accessors that choose an implementation by SDK
 * init state. Before init, diagnostics go to a no-op reporter and publisher signals go to a
 * queueing tracker that fills one shared pending queue. After init, both come from
 * SdkInjector.sdkModule. The same queue is handed to the module-backed tracker in
 * AnalyticsModuleImpl.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.internal.domain.repository.PendingPublisherSignalsQueue
import io.adn.sdk.internal.domain.repository.PublisherSignalsTracker
import io.adn.sdk.internal.domain.repository.QueueingPublisherSignalsTracker

internal interface AnalyticsModule {
    val publisherSignalsTracker: PublisherSignalsTracker
    fun createFullscreenAdTracker(diagnosticReporter: DiagnosticReporter): FullscreenAdTracker
    fun createNativeAdTracker(diagnosticReporter: DiagnosticReporter): NativeAdTracker
    fun createAdVideoTracker(
        assetUri: String,
        tracking: AdVideoTracking,
        diagnosticReporter: DiagnosticReporter
    ): AdVideoTracker

    fun createDiagnosticReporter(): DiagnosticReporter
}

/**
 * Holds publisher signals received before the SDK is initialized.
 */
internal val pendingPublisherSignalsQueue: PendingPublisherSignalsQueue = PendingPublisherSignalsQueue()

/**
 * One instance for the process, so every signal recorded before init lands in the single shared
 * pending queue.
 */
private val queueingPublisherSignalsTracker: QueueingPublisherSignalsTracker =
    QueueingPublisherSignalsTracker(pendingPublisherSignalsQueue)

@Suppress("VisibleForTests")
internal fun diagnosticReporter(): DiagnosticReporter {
    // Checking init first keeps sdkModule from being touched early; after init, each call builds a
    // new reporter through createDiagnosticReporter.
    return if (SdkInjector.isModuleInitialized) {
        SdkInjector.sdkModule.createDiagnosticReporter()
    } else {
        NoOpDiagnosticReporterImpl()
    }
}

/**
 * Returns the module-backed publisher-signals tracker once [sdkInitialized] is true, or a
 * queueing tracker before init.
 */
internal fun publisherSignalsTracker(sdkInitialized: Boolean): PublisherSignalsTracker =
    if (sdkInitialized) {
        // The flag comes from the caller, not from SdkInjector.isModuleInitialized, so callers
        // must pass true only once sdkModule is available.
        SdkInjector.sdkModule.publisherSignalsTracker
    } else {
        queueingPublisherSignalsTracker
    }
