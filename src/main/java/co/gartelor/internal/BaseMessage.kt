/*
 * A sealed message type whose serializer is LinkAvailabilityResponseSerializer, not a generated
 * one.
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable

@Serializable(with = LinkAvailabilityResponseSerializer::class)
sealed class BaseMessage
