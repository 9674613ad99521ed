/*
 * Declares fetching the bid for an ad request, suspending until it arrives.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.publisher.AdnAdRequest

internal interface BidFetcherRepository {
    suspend fun fetch(request: AdnAdRequest): BidResponse
}
