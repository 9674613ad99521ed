/*
 * Serializable CCPA record: the three flags may be null, while version and uspString are always
 * required.
 */
package com.usercentrics.sdk.unreal.data

import kotlinx.serialization.Serializable

@Serializable
data class UnrealCCPAData(
        val version: Int,
        val noticeGiven: Boolean?,
        val optedOut: Boolean?,
        val lspact: Boolean?,
        val uspString: String
)
