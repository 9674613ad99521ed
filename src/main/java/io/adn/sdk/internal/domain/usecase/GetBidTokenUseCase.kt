package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Builds one bid token for [adPlacement] after reading the privacy values again.
 */
internal class GetBidTokenUseCase(
    private val bidTokenRepository: BidTokenRepository,
    private val syncPrivacyInfoUseCase: SyncPrivacyInfoUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val adPlacement: AdnAdPlacement,
) {
    suspend operator fun invoke(): Result<String> {
        val diagnostic = DiagnosticEventBuilder.TokenGeneration()
        diagnosticReporter.reportStart(diagnostic)
        syncPrivacyInfoUseCase()
        return runCatching { bidTokenRepository.buildBidToken(adPlacement) }
            .onSuccess { diagnosticReporter.reportSuccess(diagnostic) }
            .onFailure { diagnosticReporter.reportFailure(diagnostic, it.toAdException()) }
    }
}
