/*
 * Serializable holder for an optional granular consent message, null when the JSON omits it.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConsentOrPaySecondLayerSettings(
    @SerialName("granularConsentMessage")
    val granularConsentMessage: String? = null
)
