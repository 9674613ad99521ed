package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.AdRequestBodyBuilder
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdRequest

/**
 * A mediation bid already carries its ad, so it is only parsed; the bidder is asked for an ad
 * ([RemoteDataSource.fetchAd]) by no request the public API can make.
 */
internal class BidFetcherRepositoryImpl(
    remoteDataSource: RemoteDataSource,
    adRequestBodyBuilder: AdRequestBodyBuilder,
    private val adJsonParser: AdJsonParser,
    bidTokenRepository: BidTokenRepository,
) : BidFetcherRepository {
    override suspend fun fetch(request: AdnAdRequest): BidResponse = when (request) {
        is AdnAdRequest.AdBidRequest -> adJsonParser.parseBidResponse(request.serverData)
    }
}
