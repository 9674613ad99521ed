package co.gartelor.internal

import kotlinx.serialization.Serializable

/**
 * Server-provided configuration for the link product.
 *
 * @property linkingStrategy Which linking UX flow to use; defaults to `"system_browser"`.
 */
@Serializable
internal data class RemoteConfigResponse(
    val linkingStrategy: String = "system_browser",
    val opportunisticIdCollection: OpportunisticIdCollection = OpportunisticIdCollection(),
)
