package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

/**
 * How long a vendor keeps data, in days: stdRetention for all, or per purpose id.
 */
@Serializable
data class DataRetention(
    val purposes: RetentionPeriod,
    val specialPurposes: RetentionPeriod,
    val stdRetention: Int? = null
)

@Serializable
data class RetentionPeriod(val idAndPeriod: Map<Int, Int> = emptyMap())

@Serializable
data class VendorUrl(
    val langId: String,
    val privacy: String? = null,
    val legIntClaim: String? = null
)
