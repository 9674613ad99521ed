/*
 * Builds the JSON body of a publisher-signals event by adding advertising ids, app-open and
 * session data, the device time zone and a fresh event id to the event's payload. The advertising
 * lookup suspends, so build must be called from a coroutine.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.domain.model.analytics.PublisherSignalsEvent
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import java.util.TimeZone
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class PublisherSignalsEventBodyBuilder(
    private val appInfoDataSource: AppInfoDataSource,
    private val sdkSessionRepository: SdkSessionRepository,
    private val advertisingIdsDataSource: AdvertisingIdsDataSource,
) {
    suspend fun build(event: PublisherSignalsEvent): JsonObject {
        val advertisingIdInfo = advertisingIdsDataSource.getAdvertisingInfo()
        val publisherSignalsProperties = buildJsonObject {
            // Advertising id and app set id are left out when the lookup returns null or lacks
            // that id; install_date is likewise left out when null.
            advertisingIdInfo?.advertisingId?.let { put("gaid", it) }
            advertisingIdInfo?.appSetId?.let { put("app_set_id", it) }
            put("platform", "android")
            put("source_app_id", appInfoDataSource.appBundleId)
            sdkSessionRepository.installDate?.let { put("install_date", it) }
            put("session_id", event.sessionContext.sessionId)
            put("session_count", event.sessionContext.sessionCount)
            put("session_start_date", event.sessionContext.sessionStartDate)
            put("app_open_count", sdkSessionRepository.appOpenCount)
            put("app_open_date", sdkSessionRepository.appOpenDate)
            put("app_open_id", sdkSessionRepository.appOpenId)
            put("time_zone", TimeZone.getDefault().id)
            // A new UUID on each call, so building the same event twice yields two different event
            // ids.
            put("event_id", randomUUID())
            put("created_at", event.createdAt)
            put("schema_version", "1.0")
        }
        // On a key clash the built property replaces the payload's value, e.g. a payload
        // "platform" entry ends up as "android".
        return JsonObject(event.payload + publisherSignalsProperties)
    }
}
