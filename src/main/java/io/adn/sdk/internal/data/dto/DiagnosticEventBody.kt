package io.adn.sdk.internal.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * One diagnostic event as the collector receives it.
 */
@Serializable
internal data class DiagnosticEventBody(
    val id: String,
    @SerialName("diagnostic_domain") val diagnosticDomain: String,
    @SerialName("diagnostic_version") val diagnosticVersion: String,
    @SerialName("creation_date") val creationDate: String,
    @SerialName("diagnostic_event_name") val diagnosticEventName: String,
    @SerialName("device_model") val deviceModel: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("app_bundle_id") val appBundleId: String,
    @SerialName("sdk_version") val sdkVersion: String,
    @SerialName("os_version") val osVersion: String,
    val platform: String,
    @SerialName("api_level") val apiLevel: String,
    @SerialName("extra_init_debug") val extraInitDebug: String?,
    @SerialName("is_debuggable") val isDebuggable: Boolean,
    @SerialName("bid_id") val bidId: String?,
    @SerialName("campaign_id") val campaignId: String?,
    @SerialName("sdk_init_date") val sdkInitDate: String?,
    @SerialName("sdk_session_id") val sdkSessionId: String?,
    @SerialName("ad_placement") val adPlacement: String?,
    @SerialName("mediation_type") val mediationType: String,
    val tags: Map<String, JsonPrimitive>,
)
