package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.publisher.AdnAdRequest

/**
 * Gets the ad of a request (the bid's own payload, or the bidder's answer) with fresh privacy
 * values.
 */
internal class FetchBidResponseUseCase(
    private val bidFetcherRepository: BidFetcherRepository,
    private val diagnosticReporter: DiagnosticReporter,
    private val syncPrivacyInfoUseCase: SyncPrivacyInfoUseCase,
) {
    suspend operator fun invoke(request: AdnAdRequest): BidResponse {
        val diagnostic = DiagnosticEventBuilder.AdRequest()
        diagnosticReporter.reportStart(diagnostic)
        syncPrivacyInfoUseCase()
        return runCatching { bidFetcherRepository.fetch(request) }
            .onSuccess { response ->
                diagnosticReporter.updateBidInfo(response)
                diagnosticReporter.reportSuccess(diagnostic)
            }.onFailure { diagnosticReporter.reportFailure(diagnostic, it.toAdException()) }
            .getOrThrow()
    }
}
