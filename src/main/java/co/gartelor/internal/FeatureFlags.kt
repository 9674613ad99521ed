/*
 * Serializable feature flags; displayPayoutStructure is off when its field is absent.
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable

@Serializable
data class FeatureFlags(val displayPayoutStructure: Boolean = false)
