/*
 * Builds the concrete analytics objects. The publisher-signals tracker and the diagnostic tracker
 * are created lazily and shared for the life of the instance. Ad, video, fullscreen and native
 * trackers are created fresh on each call. Each per-call tracker gets its own AdTrackerSenderImpl
 * over the shared remote data source and the DiagnosticReporter it is given. Dependencies are
 * pulled from SdkInjector.sdkModule on first use, so the lazy members must not be read before that
 * module exists. The init date and session id are captured once at construction and stamped into
 * every diagnostic cache this instance makes.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.mapper.DiagnosticEventBodyBuilder
import io.adn.sdk.internal.data.mapper.PublisherSignalsEventBodyBuilder
import io.adn.sdk.internal.data.repository.AdTrackerImpl
import io.adn.sdk.internal.data.repository.AdTrackerSenderImpl
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.DiagnosticTrackerImpl
import io.adn.sdk.internal.data.repository.FullscreenAdTrackerImpl
import io.adn.sdk.internal.data.repository.NativeAdTrackerImpl
import io.adn.sdk.internal.data.repository.PublisherSignalsTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporterImpl
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.analytics.DiagnosticAdCache
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.DiagnosticTracker
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.internal.domain.repository.PublisherSignalsTracker

internal class AnalyticsModuleImpl : AnalyticsModule {
    // On initialisation date of SDK (used for diagnostic)
    private val sdkInitDate: String = utcNow()

    // On new session each time SDK is launched (used for diagnostic)
    private val sdkSessionId = randomUUID()

    /**
     * Receives the same pendingPublisherSignalsQueue that the queueing tracker fills before init.
     * Its diagnostic reporter is created on first read, so whether it is a real or no-op reporter
     * is fixed at that moment.
     */
    override val publisherSignalsTracker: PublisherSignalsTracker by lazy {
        val sdkModule = SdkInjector.sdkModule
        PublisherSignalsTrackerImpl(
            sdkModule.remoteDataSource,
            PublisherSignalsEventBodyBuilder(
                sdkModule.appInfoDataSource,
                sdkModule.sdkSessionRepository,
                sdkModule.advertisingIdsDataSource
            ),
            sdkModule.privacyDataSource,
            publisherSignalsPayloadParser,
            publisherSignalsEventFactory,
            sdkModule.createDiagnosticReporter(),
            pendingPublisherSignalsQueue
        )
    }

    /**
     * A single tracker is shared by every DiagnosticReporterImpl this instance creates; its body
     * builder reads the top-level sdkConfigsDataSource.
     */
    private val diagnosticTracker: DiagnosticTracker by lazy {
        val sdkModule = SdkInjector.sdkModule
        DiagnosticTrackerImpl(
            sdkModule.remoteDataSource,
            DiagnosticEventBodyBuilder(
                systemInfoDataSource = sdkModule.systemInfoDataSource,
                appInfoDataSource = sdkModule.appInfoDataSource,
                sdkConfigDataSource = sdkConfigsDataSource
            )
        )
    }

    private fun createAdTracker(diagnosticReporter: DiagnosticReporter): AdTracker = AdTrackerImpl(
        createTrackerSender(diagnosticReporter)
    )

    /**
     * A new sender is built on each call, bound to the caller's reporter, while remoteDataSource
     * is shared.
     */
    private fun createTrackerSender(diagnosticReporter: DiagnosticReporter) = AdTrackerSenderImpl(
        SdkInjector.sdkModule.remoteDataSource,
        diagnosticReporter
    )

    /**
     * Recomputed on every read, so verbose logging turns diagnostics on even when the config
     * disables them.
     */
    private val isDiagnosticEnabled: Boolean
        get() = Logger.isVerbose || sdkConfigsDataSource.isDiagnosticEnabled


    override fun createAdVideoTracker(
        assetUri: String,
        tracking: AdVideoTracking,
        diagnosticReporter: DiagnosticReporter
    ): AdVideoTrackerImpl = AdVideoTrackerImpl(
        assetUri,
        tracking,
        createTrackerSender(diagnosticReporter)
    )

    /**
     * Decided at call time and not cached. For example, with Logger.isVerbose false and config
     * diagnostics off, this returns a NoOp reporter. Otherwise each call gets its own
     * DiagnosticAdCache.
     */
    override fun createDiagnosticReporter(): DiagnosticReporter = if (isDiagnosticEnabled) {
        DiagnosticReporterImpl(
            diagnosticTracker,
            DiagnosticAdCache().apply {
                initStartDate = sdkInitDate
                sessionId = sdkSessionId

                // Copied from the init config as it stands when the reporter is created; later
                // changes to the config do not reach this cache.
                extraInitDebug = sdkConfigsDataSource.initConfig.extraInitDebug

            },
            SdkInjector.sdkModule.deviceMetricsRepository
        )
    } else {
        NoOpDiagnosticReporterImpl()
    }

    /**
     * Fullscreen and native trackers each wrap a new AdTrackerImpl built the same way.
     */
    override fun createFullscreenAdTracker(diagnosticReporter: DiagnosticReporter): FullscreenAdTracker =
        FullscreenAdTrackerImpl(createAdTracker(diagnosticReporter))

    override fun createNativeAdTracker(diagnosticReporter: DiagnosticReporter): NativeAdTracker =
        NativeAdTrackerImpl(createAdTracker(diagnosticReporter))
}
