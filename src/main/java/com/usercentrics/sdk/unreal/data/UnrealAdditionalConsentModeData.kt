/*
 * Serializable value holder pairing an additional consent mode string with its ad tech provider
 * list.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.AdTechProvider
import kotlinx.serialization.Serializable

@Serializable
data class UnrealAdditionalConsentModeData(
    val acString: String,
    val adTechProviders: List<AdTechProvider>
)
