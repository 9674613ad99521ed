package com.usercentrics.sdk.models.gpp

/**
 * Data structure for US_PV1 section (version 1)
 */
internal data class USPV1Data(
    /**
     * USP Header: Version number
     */
    val version: Int,

    /**
     * Whether notice was given to the user
     */
    val notice: Int,

    /**
     * Whether the user exercised their option to opt out of the sale of their personal information
     */
    val optOutSale: Int,

    /**
     * Whether the signatory is a Covered Service Provider or Notice Provider under the LSPA
     */
    val lspaCovered: Int
)
