/*
 * Holds the US national GPP section values as integers and integer lists. gpc is the only nullable
 * field and defaults to null, so callers may leave it out.
 */
package com.usercentrics.sdk.models.gpp

internal data class USNationalData(
    val version: Int,
    val sharingNotice: Int,
    val saleOptOutNotice: Int,
    val sharingOptOutNotice: Int,
    val targetedAdvertisingOptOutNotice: Int,
    val sensitiveDataProcessingOptOutNotice: Int,
    val sensitiveDataLimitUseNotice: Int,
    val saleOptOut: Int,
    val sharingOptOut: Int,
    val targetedAdvertisingOptOut: Int,
    val sensitiveDataProcessing: List<Int>,
    val knownChildSensitiveDataConsents: List<Int>,
    val personalDataConsents: Int,
    val mspaCoveredTransaction: Int,
    val mspaOptOutOptionMode: Int,
    val mspaServiceProviderMode: Int,
    val gpc: Boolean? = null
)
