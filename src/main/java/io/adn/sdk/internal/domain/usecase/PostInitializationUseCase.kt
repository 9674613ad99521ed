/*
 * Runs the SDK's post-initialization work in the background. Session setup and privacy sync run
 * first, in order, and then several independent tasks are launched concurrently on the same scope.
 * With the default scope's SupervisorJob, a failing task does not cancel the others. Privacy sync
 * and remote config refresh report their outcomes through the diagnostic reporter.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.PublisherSignalsTracker
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class PostInitializationUseCase(
    private val syncPrivacyInfoUseCase: SyncPrivacyInfoUseCase,
    private val initializeSdkSessionUseCase: InitializeSdkSessionUseCase,
    private val registerAppLifecycleObserverUseCase: RegisterAppLifecycleObserverUseCase,
    private val initializeAdMeasurementUseCase: InitializeAdMeasurementUseCase,
    private val initializePlayableTrackingScriptUseCase: InitializePlayableTrackingScriptUseCase,
    private val trackAttributionUseCase: TrackAttributionUseCase,
    private val storageRepository: StorageRepository,
    private val sdkConfigRepository: SdkConfigRepository,
    private val refreshInitConfigUseCase: RefreshRemoteInitConfigUseCase,
    private val publisherSignalsTracker: PublisherSignalsTracker,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {

    /**
     * Returns at once, since all work runs in launched coroutines. The nested launches target
     * scope rather than the outer coroutine, so they are siblings under the scope's job. They
     * start only after session init and privacy sync have returned.
     */
    operator fun invoke() {
        scope.launch {
            // Run sequentially
            initializeSdkSessionUseCase()
            syncPrivacyInfoWithDiagnostics()

            // Independent parallel work
            scope.launch { publisherSignalsTracker.initialize() }
            scope.launch {
                // Both steps share one coroutine, so the playable script init always waits for the
                // refresh. Because a refresh failure is only reported, the script init still runs
                // after a failure.
                refreshRemoteInitConfig()
                initializePlayableTrackingScriptUseCase()
            }
            scope.launch { initializeAdMeasurementUseCase() }
            scope.launch { storageRepository.cleanup() }
            scope.launch { trackInstallAttributionIfEnabled() }
            scope.launch { registerAppLifecycleObserverUseCase() }
        }
    }

    /**
     * Nothing is reported on success. On failure, the error's message is wrapped in an AdException
     * with InitApiCallFailure.
     */
    private suspend fun refreshRemoteInitConfig() {
        val diagnosticEvent = DiagnosticEventBuilder.InitApiCall()
        refreshInitConfigUseCase().onFailure {
            diagnosticReporter.reportFailure(
                diagnosticEvent,
                AdException(
                    error = AdError.InitApiCallFailure,
                    message = it.message
                )
            )
        }
    }

    private fun syncPrivacyInfoWithDiagnostics() {
        // runCatching swallows exceptions thrown during sync or reporting, so the parallel tasks
        // in invoke still launch.
        runCatching {
            val diagnosticEvent = DiagnosticEventBuilder.PrivacyInit()
            syncPrivacyInfoUseCase().fold(
                onSuccess = { privacyInfo ->
                    diagnosticEvent.updatePrivacyProprieties(
                        tcfMode = sdkConfigRepository.getTcfMode(),
                        privacyInfo = privacyInfo
                    )
                    diagnosticReporter.reportSuccess(diagnosticEvent)
                },
                onFailure = { error ->
                    diagnosticReporter.reportFailure(diagnosticEvent, error.toAdException())
                }
            )
        }
    }

    private suspend fun trackInstallAttributionIfEnabled() {
        // When self-attribution tracking is disabled in the SDK config, this coroutine finishes
        // without doing anything.
        if (sdkConfigRepository.isSelfAttributionTrackingEnabled()) {
            trackAttributionUseCase()
        }
    }
}
