package io.adn.sdk.internal.domain.repository

import io.adn.sdk.publisher.AdnAdPlacement
import org.json.JSONObject

internal interface BidTokenRepository {
    suspend fun buildBidToken(placement: AdnAdPlacement): String
}

/** Turns the token JSON into the token string. */
internal interface BidTokenCodec {
    fun encode(token: JSONObject): String
    fun encrypt(token: JSONObject): String
}
