package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidInitializer

/**
 * Activates the measurement SDK, then fetches its service script; failures are only reported.
 */
internal class InitializeAdMeasurementUseCase(
    private val omidInitializer: OmidInitializer,
    private val adMeasurementJsRepository: RemoteJsScriptRepository,
    private val remoteOmidJsUrl: String,
    private val diagnosticReporter: DiagnosticReporter,
) {
    suspend operator fun invoke() {
        val init = DiagnosticEventBuilder.OmidSdkInit()
        diagnosticReporter.reportStart(init)
        runCatching { omidInitializer.initialize() }
            .onSuccess { diagnosticReporter.reportSuccess(init) }
            .onFailure { diagnosticReporter.reportFailure(init, it.toAdException()) }

        val download = DiagnosticEventBuilder.OmidScriptDownload(remoteOmidJsUrl)
        diagnosticReporter.reportStart(download)
        runCatching { adMeasurementJsRepository.fetch(remoteOmidJsUrl) }
            .onSuccess { diagnosticReporter.reportSuccess(download) }
            .onFailure { diagnosticReporter.reportFailure(download, it.toAdException()) }
    }
}
