/*
 * Builds the bid token for an ad request as a JSON object, then encrypts or encodes it with the
 * token codec. buildBidToken first takes two counter values: one shared by all placements and one
 * for the requested placement. createTokenJSONObject starts from base device and app fields. It
 * adds the large consent-gated block only when the privacy source allows data use. Privacy flags,
 * the limit-ad-tracking status and the app set ID scope are added in every case. Each helper
 * writes into the same JSONObject, so a later put for a key replaces an earlier value.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.now
import io.adn.sdk.internal.common.utils.putIfNotNull
import io.adn.sdk.internal.common.utils.toInt
import io.adn.sdk.internal.common.utils.toPercentage
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.common.utils.mergeWith
import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.NeftaDetector
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.model.privacy.authorizationStatus
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.BidTokenCodec
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.publisher.AdnAdPlacement

import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONObject

internal class BidTokenRepositoryImpl(
    private val advertisingIdsDataSource: AdvertisingIdsDataSource,
    private val systemInfoDataSource: SystemInfoDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val publisherSignalsDataSource: PublisherSignalsDataSource,
    private val privacyDataSource: PrivacyDataSource,
    private val neftaDetector: NeftaDetector,
    private val initConfig: RemoteInitConfig,
    private val networkStatusService: NetworkStatusService,
    private val sdkSessionRepository: SdkSessionRepository,
    private val assetDownloadMetricsRepository: AssetDownloadMetricsRepository,
    private val deviceMetricsRepository: DeviceMetricsRepository,
    private val tokenCodec: BidTokenCodec,
) : BidTokenRepository {
    /**
     * Counts tokens across all placements; it lives as long as this instance and is never reset.
     */
    private val tokenIndex = AtomicInteger(0)
    private val interstitialTokenIndex = AtomicInteger(0)
    private val rewardedTokenIndex = AtomicInteger(0)
    private val nativeTokenIndex = AtomicInteger(0)

    /**
     * incrementAndGet makes the first token 1, and parallel calls never get the same number.
     */
    private fun getGlobalTokenIndex() = tokenIndex.incrementAndGet()

    /**
     * The `when` is an expression over the enum, so a new placement value needs its own branch and
     * counter here. For the sequence interstitial, rewarded, interstitial, the global indices are
     * 1, 2, 3, the interstitial indices are 1, 2 and the rewarded index is 1.
     */
    private fun getPlacementTokenIndex(placement: AdnAdPlacement): Int =
        when (placement) {
            AdnAdPlacement.INTERSTITIAL -> interstitialTokenIndex.incrementAndGet()
            AdnAdPlacement.REWARDED -> rewardedTokenIndex.incrementAndGet()
            AdnAdPlacement.NATIVE -> nativeTokenIndex.incrementAndGet()
        }

    /**
     * Runs only inside the consent block, unlike the app set ID scope and limit-ad-tracking
     * fields, which fetch the advertising info again on their own. One token can therefore call
     * getAdvertisingInfo up to three times.
     */
    private suspend fun addAdvertisingInfo(jsonObject: JSONObject) {
        val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()

        jsonObject.putIfNotNull("gaid", advertisingInfo?.advertisingId)
        jsonObject.putIfNotNull("appset_id", advertisingInfo?.appSetId)
    }

    private suspend fun addAppSetIdScope(jsonObject: JSONObject) {
        val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()

        jsonObject.putIfNotNull("appset_id_scope", advertisingInfo?.appSetIdScope)
    }

    /**
     * Writes one JSON entry per record the metrics repository returns. An empty list still adds
     * the key, with an empty array.
     */
    private fun addAssetDownloadMetrics(jsonObject: JSONObject) {
        val allAssetDownloadInfo = assetDownloadMetricsRepository.getAllDownloadInfo()
        val assetDownloadInfoJSONArray =
            JSONArray().apply {
                allAssetDownloadInfo.forEach { assetDownloadInfo ->
                    put(
                        JSONObject().apply {
                            put("date", assetDownloadInfo.date)
                            put("download_success", assetDownloadInfo.downloadSuccess)
                            put("downloaded_size", assetDownloadInfo.downloadedSize)
                            put("download_duration", assetDownloadInfo.downloadDuration)
                        },
                    )
                }
            }
        jsonObject.put("last_x_assets_downloads_info", assetDownloadInfoJSONArray)
    }

    /**
     * The call order decides which value survives when two helpers write the same key, because
     * JSONObject.put replaces earlier entries. The result of addPublisherSignals is discarded, so
     * a failure there does not stop the steps after it.
     */
    private suspend fun addConsentBasedData(jsonObject: JSONObject) {
        addNeftaInfo(jsonObject)
        addPublisherSignals(jsonObject)
        addSdkSessionData(jsonObject)
        addSystemInfo(jsonObject)
        addDeviceMetrics(jsonObject)
        addAdvertisingInfo(jsonObject)
        addAssetDownloadMetrics(jsonObject)
    }

    private fun addDeviceMetrics(jsonObject: JSONObject) {
        jsonObject.putIfNotNull("thermal_state", deviceMetricsRepository.getCurrentThermalState())
        // The nullable Boolean becomes an int before it is stored, matching the numeric flags used
        // elsewhere in the token.
        jsonObject.putIfNotNull("has_memory_warning", deviceMetricsRepository.hasMemoryWarning()?.toInt())
    }

    private fun addKeyboardLanguages(
        jsonObject: JSONObject,
        languages: List<String>,
    ) {
        // The JSONArray collection constructor copies each language string as one element. An
        // empty list yields an empty array rather than an absent key.
        val languagesJsonArray = JSONArray(languages)
        jsonObject.put("keyboard_lang", languagesJsonArray)
    }

    private suspend fun addLimitAdTrackingFlag(jsonObject: JSONObject) {
        val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()

        jsonObject.putIfNotNull("limit_ad_tracking", advertisingInfo?.limitAdTrackingEnabled?.toInt())
        // This put is made even when advertisingInfo is null, because authorizationStatus() is
        // called on the nullable receiver.
        jsonObject.put("idfa_authorization_status", advertisingInfo.authorizationStatus())
    }

    private fun addNeftaInfo(jsonObject: JSONObject) {
        // The class names to check come from the remote init config, so the result can change with
        // that config.
        val isIncluded = neftaDetector.isIncluded(initConfig.neftaClassNames)
        jsonObject.put("is_nefta_included", isIncluded)
    }

    private fun addPrivacyInfo(jsonObject: JSONObject) {
        val privacyInfo = privacyDataSource.getPrivacyInfo()

        // Both flags are stored as ints and written whether or not canUseData allows the
        // consent-gated fields.
        jsonObject.put("do_not_sell", privacyInfo.doNotSell.toInt())
        jsonObject.put("ads_consent_given", privacyInfo.hasUserConsent.toInt())
    }

    // Failures while reading or parsing publisher signals are captured in the result instead of thrown
    private fun addPublisherSignals(jsonObject: JSONObject) =
        runCatching {
            // parsePublisherSignalsJson throws JSONException on a malformed string. runCatching
            // captures it, so in that case nothing from either signals source is merged.
            val publisherSignalsJson = parsePublisherSignalsJson(publisherSignalsDataSource.signalsJson)

            val publisherSignalsMap = publisherSignalsDataSource.signalsMap()
            // Map entries are put after the string is parsed, so a map value replaces a string
            // value that has the same key.
            addPublisherSignalsMap(publisherSignalsJson, publisherSignalsMap)

            jsonObject.mergeWith(publisherSignalsJson)
        }

    private fun addPublisherSignalsMap(
        publisherSignalsJson: JSONObject,
        publisherSignalsMap: Map<String, Any>?,
    ) {
        // A null map adds nothing. Keys are written as they stand, with no prefix or filtering.
        publisherSignalsMap?.let { signalsMap ->
            signalsMap.entries.forEach { entry ->
                publisherSignalsJson.put(entry.key, entry.value)
            }
        }
    }

    private fun addSdkSessionData(jsonObject: JSONObject) {
        // The install date and the previous session start date are added only when present. The
        // open count, session count, open date and duration are written every time.
        sdkSessionRepository.installDate?.let { installDate ->
            jsonObject.put("native_app_install_date_v2", installDate)
        }
        jsonObject.put(
            "native_app_open_count_since_install_v2",
            sdkSessionRepository.appOpenCount,
        )
        jsonObject.put(
            "native_session_count_since_install_v2",
            sdkSessionRepository.sessionCount,
        )
        jsonObject.put("native_app_open_date_v2", sdkSessionRepository.appOpenDate)
        sdkSessionRepository
            .previousSessionStartDate
            ?.let { previousSessionStartDate ->
                jsonObject.put("native_previous_app_open_date_v2", previousSessionStartDate)
            }
        jsonObject.put("native_total_time_v2", sdkSessionRepository.sessionDuration)
    }

    private suspend fun addSystemInfo(jsonObject: JSONObject) {
        val screenSize = systemInfoDataSource.screenSize()

        jsonObject.put("airplane_mode_enable", systemInfoDataSource.isAirplaneModeEnabled())
        // The connection type comes from the network status service rather than the system info
        // source.
        val connectivityDescription = networkStatusService.currentConnectionType()
        jsonObject.put("connectivity", connectivityDescription)
        jsonObject.put("vpn_active", systemInfoDataSource.isVpnActive().toInt())

        val cellularNetworkInfo = systemInfoDataSource.getCellularNetworkInfo()

        jsonObject.put("carrier_name", cellularNetworkInfo.carrierName)
        // org.json putOpt skips the key when the value is null, so an unknown mcc or mnc leaves no
        // entry.
        jsonObject.putOpt("mcc", cellularNetworkInfo.mcc)
        jsonObject.putOpt("mnc", cellularNetworkInfo.mnc)
        jsonObject.putIfNotNull("battery", systemInfoDataSource.batteryLevel())
        jsonObject.put("battery_saver_enable", systemInfoDataSource.isBatterySaverEnabled())
        jsonObject.put("batt_charge", systemInfoDataSource.isBatteryCharging())
        jsonObject.put("bluetooth", systemInfoDataSource.isBluetoothEnabled())
        jsonObject.put("dark_mode_enable", systemInfoDataSource.isNightModeEnabled())
        jsonObject.put("available_disk_space", systemInfoDataSource.availableDiskSpaceInMB())
        jsonObject.put("total_disk_space", systemInfoDataSource.totalDiskSpaceInMB())
        jsonObject.put("free_ram", systemInfoDataSource.freeRamInMB())
        jsonObject.put("total_ram", systemInfoDataSource.totalRamInMB())
        jsonObject.put("do_not_dist", systemInfoDataSource.doNotDisturbStatus())
        jsonObject.put("headset", systemInfoDataSource.hasHeadset())
        jsonObject.put("sound_enable", systemInfoDataSource.isSoundEnabled())
        // The raw volume is converted by toPercentage before it is stored.
        jsonObject.put("volume_level", systemInfoDataSource.currentVolume().toPercentage())
        jsonObject.put("ppi", systemInfoDataSource.ppi)
        jsonObject.put("screen_width", screenSize.widthPixels)
        jsonObject.put("screen_height", screenSize.heightPixels)
        jsonObject.put("is_walking", systemInfoDataSource.isWalking())
        jsonObject.putIfNotNull("opengl_version", systemInfoDataSource.openGlVersion())
        jsonObject.put("cpu_count", systemInfoDataSource.cpuCount())
        jsonObject.putIfNotNull("webview_version", systemInfoDataSource.webViewVersion())

        // The remote config decides whether boot_time appears at all; there is no fallback value.
        if (initConfig.bootTimeEnabled) {
            jsonObject.put("boot_time", systemInfoDataSource.bootTime)
        }
        addKeyboardLanguages(jsonObject, systemInfoDataSource.keyboardLanguages())
    }

    /**
     * Holds the fields present in every token, whatever the privacy state. Both UTC and local
     * dates are read at build time, so two tokens built in the same instant can still differ in
     * their indices.
     */
    private fun buildBaseData(
        globalTokenIndex: Int,
        placementIndex: Int,
    ): JSONObject =
        JSONObject().apply {
            put("global_token_index", globalTokenIndex)
            put("token_index", placementIndex)
            put("utc_date", utcNow())
            put("local_date", now())
            put("sdk_version", "4.30.0")
            put("app_version", appInfoDataSource.appVersion)
            // The test-mode flag is read from the global SDK config source, not the init config,
            // and stored as an int.
            put("test_mode", sdkConfigsDataSource.isTestMode.toInt())
            put("orientation", systemInfoDataSource.orientation())
            put("device_model", systemInfoDataSource.model)
            put("device_manufacturer", systemInfoDataSource.manufacturer)
            put("is_emulator", systemInfoDataSource.isEmulator())
            put("is_rooted", systemInfoDataSource.isRooted())
        }

    private suspend fun createTokenJSONObject(
        globalTokenIndex: Int,
        placementIndex: Int,
    ): JSONObject =
        buildBaseData(globalTokenIndex, placementIndex).apply {
            // When this returns false, the token carries only the base fields plus the privacy,
            // tracking and scope fields below.
            if (privacyDataSource.canUseData()) {
                addConsentBasedData(this)
            }
            addPrivacyInfo(this)
            addLimitAdTrackingFlag(this)
            addAppSetIdScope(this)
        }

    /**
     * A null string yields an empty object, so the merge step still runs with only the map
     * entries.
     */
    private fun parsePublisherSignalsJson(publisherSignalsJson: String?): JSONObject =
        publisherSignalsJson?.let { JSONObject(publisherSignalsJson) } ?: JSONObject()

    override suspend fun buildBidToken(placement: AdnAdPlacement): String {
        // The indices are taken before the JSON is built. With concurrent calls, a higher index
        // may therefore finish building first.
        val globalTokenIndex = getGlobalTokenIndex()
        val placementIndex = getPlacementTokenIndex(placement)
        val tokenJsonObject = createTokenJSONObject(globalTokenIndex, placementIndex)

        // Logs the full token content before it is encoded or encrypted.
        Logger.internal(TAG, "Bid Token: $tokenJsonObject")

        // The flag is read on every call, so a change in the init config object affects the next
        // token. encrypt and encode are the only two output paths.
        val isTokenEncryptionEnabled = initConfig.tokenEncryptionEnabled
        val tokenFormat =
            when {
                isTokenEncryptionEnabled -> tokenCodec.encrypt(tokenJsonObject)
                else -> tokenCodec.encode(tokenJsonObject)
            }
        return tokenFormat
    }

    companion object {
        private const val TAG = "BidTokenRepository"
    }
}
