/*
 * Serializable offer made of a numeric ID and a token string.
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable

@Serializable
data class Offer(
    val id: Long,
    val token: String,
)
