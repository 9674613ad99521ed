package com.usercentrics.sdk.models.settings

/**
 * A service's decision in the second layer, keyed by consent type name (e.g. "consent").
 */
data class PredefinedUIDecision(
    val serviceId: String,
    val values: Map<String, Boolean>
)
