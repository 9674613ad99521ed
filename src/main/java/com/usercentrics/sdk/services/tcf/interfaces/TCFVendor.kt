package com.usercentrics.sdk.services.tcf.interfaces

/**
 * consent is null until the user decided on the vendors.
 */
data class TCFVendor(
    val id: Int,
    val name: String,
    val consent: Boolean?
)
