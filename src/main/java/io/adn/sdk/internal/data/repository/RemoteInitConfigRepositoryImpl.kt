/*
 * Builds a remote init config request from privacy flags, app info and, only with consent, device
 * and advertising identifiers, then fetches the config and stores it in the cache.
 * refreshInitConfig is the suspend path: read privacy info, build the request, fetch, then save.
 * getCachedInitConfig only reads the cache synchronously and never starts a refresh.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.dto.RemoteInitConfigRequest
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository

internal class RemoteInitConfigRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val cacheDataSource: RemoteInitConfigCacheDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val systemInfoDataSource: SystemInfoDataSource,
    private val advertisingIdsDataSource: AdvertisingIdsDataSource,
    private val privacyRepository: PrivacyRepository,
) : RemoteInitConfigRepository {
    // ── Private helpers ────────────────────────────────────────────────────────

    private suspend fun createRemoteInitConfigRequest(
        privacyInfo: PrivacyInfo,
    ): RemoteInitConfigRequest {
        val hasUserConsent = privacyInfo.hasUserConsent
        val doNotSell = privacyInfo.doNotSell
        val bundleId = appInfoDataSource.appBundleId
        val appVersion = appInfoDataSource.appVersion

        // Example: with consent true and doNotSell true, the WithoutConsent branch is taken, and
        // no OS, device or advertising fields are read.
        return if (hasUserConsent && !doNotSell) {
            // Advertising info may be null; both IDs then become null, but the request is still
            // sent as WithConsent.
            val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()

            RemoteInitConfigRequest.WithConsent(
                bundleId = bundleId,
                sdkVersion = "4.30.0",
                appVersion = appVersion,
                osName = "android",
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
                osVersion = systemInfoDataSource.osVersion,
                manufacturer = systemInfoDataSource.manufacturer,
                model = systemInfoDataSource.model,
                advertisingId = advertisingInfo?.advertisingId,
                appSetId = advertisingInfo?.appSetId,
            )
        } else {
            // Carries the app fields and both privacy flags, but no device or identifier fields.
            RemoteInitConfigRequest.WithoutConsent(
                bundleId = bundleId,
                sdkVersion = "4.30.0",
                appVersion = appVersion,
                osName = "android",
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
            )
        }
    }

    // ── Sync cache read ────────────────────────────────────────────────────────

    override fun getCachedInitConfig(): RemoteInitConfig? = cacheDataSource.getCachedConfig()

    // ── Suspend refresh ────────────────────────────────────────────────────────

    override suspend fun refreshInitConfig() {
        // Privacy info is read fresh on every refresh, so a change in consent shapes the next
        // request.
        val privacyInfo = privacyRepository.getPrivacyInfo()
        val request = createRemoteInitConfigRequest(privacyInfo)
        val response = remoteDataSource.fetchRemoteInitConfig("https://sdk-remote-config.ads.example/v1/init", request)
        // Reached only if the fetch returns; when it throws, the cache is not overwritten.
        cacheDataSource.save(response)
    }
}
