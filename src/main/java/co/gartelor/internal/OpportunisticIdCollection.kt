package co.gartelor.internal

import kotlinx.serialization.Serializable

/**
 * Uses its own serializer rather than one generated from these fields. By default both kinds of
 * ID are collected.
 */
@Serializable(with = OpportunisticIdCollectionSerializer::class)
data class OpportunisticIdCollection(
    val advertisingIds: Boolean = true,
    val vendorIds: Boolean = true,
)
