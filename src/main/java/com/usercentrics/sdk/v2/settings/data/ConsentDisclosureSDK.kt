/*
 * Serializable name and use pair; decoding requires both fields to be present.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
internal data class ConsentDisclosureSDK(
    val name: String,
    val use: String
)
