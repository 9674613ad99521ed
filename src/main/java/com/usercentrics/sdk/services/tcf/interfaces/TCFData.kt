package com.usercentrics.sdk.services.tcf.interfaces

/**
 * The TCF vendors of the settings with the user's consent for each.
 */
data class TCFData(
    val vendors: List<TCFVendor>
)
