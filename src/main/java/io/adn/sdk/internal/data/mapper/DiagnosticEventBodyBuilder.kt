/*
 * Turns a DiagnosticEvent into the DiagnosticEventBody sent for diagnostics, merging the event's
 * own fields with device model and OS version from the system source, app version and bundle id
 * from the app source, and mediation type from the SDK config. Schema name, schema version, SDK
 * version, platform and API level come from fixed literals, and isDebuggable is always false.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent
import kotlinx.serialization.json.JsonPrimitive

internal class DiagnosticEventBodyBuilder(
    private val systemInfoDataSource: SystemInfoDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val sdkConfigDataSource: SdkConfigDataSource,
) {
    /**
     * Reads the three data sources on each call, so the body carries their values at build time,
     * not at event creation.
     */
    fun build(event: DiagnosticEvent): DiagnosticEventBody =
        DiagnosticEventBody(
            id = event.id,
            diagnosticDomain = "sdk_diagnostic",
            diagnosticVersion = "v0.2",
            creationDate = event.creationDate,
            diagnosticEventName = event.name,
            deviceModel = systemInfoDataSource.model,
            appVersion = appInfoDataSource.appVersion,
            appBundleId = appInfoDataSource.appBundleId,
            sdkVersion = "4.30.0",
            osVersion = systemInfoDataSource.osVersion,
            platform = "android",
            apiLevel = "36",
            extraInitDebug = event.extraInitDebug,
            isDebuggable = false,
            bidId = event.bidId,
            campaignId = event.campaignId,
            sdkInitDate = event.sdkInitDate,
            sdkSessionId = event.sdkSessionId,
            adPlacement = event.adPlacement,
            mediationType = sdkConfigDataSource.mediationType.value,
            tags = event.tags.toJsonPrimitives(),
        )

    /**
     * Drops null entries, keeps strings, numbers and booleans as typed primitives and stringifies
     * anything else; e.g. {a=1, b=null, c=[1]} becomes {"a":1,"c":"[1]"}.
     */
    private fun Map<String, Any?>.toJsonPrimitives(): Map<String, JsonPrimitive> =
        filterValues { it != null }.mapValues { (_, value) ->
            when (value) {
                is String -> JsonPrimitive(value)
                is Number -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                else -> JsonPrimitive(value.toString())
            }
        }
}
