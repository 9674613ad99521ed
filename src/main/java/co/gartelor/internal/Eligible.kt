/*
 * Serializable message carrying a URL and feature flags, which default to FeatureFlags() when
 * absent.
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable

@Serializable
data class Eligible(
    val url: String,
    val featureFlags: FeatureFlags = FeatureFlags(),
) : BaseMessage()
