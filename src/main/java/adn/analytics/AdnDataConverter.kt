/*
 * Copies a JSON object of signals into the AnalyticsData proto through its Kotlin DSL builder.
 * convert walks every key and hands it to set, which picks the field by exact key and converts the
 * value with the int, long, strings and objects helpers. Keys that set does not match are kept
 * aside. After the walk the leftovers are merged into extra_signals, so where extra_signals sits
 * in the input does not affect the merge. Conversion errors are not caught here, so one bad value
 * makes convert throw.
 */
package adn.analytics

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the bid token's [Analytics.AnalyticsData] from the token JSON, whose keys are the proto
 * field names. Booleans become 1 or 0; keys that are no field (the publisher's own signals) go
 * to extra_signals as one JSON object.
 */
class AdnDataConverter {
    /**
     * Returns the built message, and fields absent from the JSON keep their proto defaults.
     * Example: battery 80 and foo "x" set battery to 80 and extra_signals to {"foo":"x"}.
     */
    fun convert(json: JSONObject): Analytics.AnalyticsData {
        val extra = JSONObject()
        val dsl = AnalyticsDataKt.Dsl._create(Analytics.AnalyticsData.newBuilder())
        json.keys().forEach { key ->
            val value = json.get(key)
            // JSON nulls are dropped outright: they neither set a field nor reach extra_signals. A
            // value that cannot be converted, such as "battery":"full", throws
            // NumberFormatException out of convert.
            if (value != JSONObject.NULL && !dsl.set(key, value)) extra.put(key, value)
        }
        // With no leftover keys, extra_signals stays exactly as the input gave it, even if it is
        // not a JSON object.
        if (extra.length() > 0) {
            // The existing extra_signals is merged only if it parses as a JSON object; otherwise
            // it is discarded and replaced by the leftovers alone. On a shared key the top-level
            // value wins: foo 1 at top level, with foo 2 and bar 3 inside extra_signals, ends as
            // foo 1 and bar 3.
            runCatching { JSONObject(dsl.extraSignals) }.getOrNull()?.let { given ->
                given.keys().forEach { if (!extra.has(it)) extra.put(it, given.get(it)) }
            }
            // The merged object is written back as a JSON string, and each leftover keeps the JSON
            // type it had in the input.
            dsl.extraSignals = extra.toString()
        }
        return dsl._build()
    }

    /**
     * Returns true when key names a field and the value was written, and false for any other key
     * so that convert keeps it as an extra. Scalar fields are assigned. keyboard_lang and
     * last_x_assets_downloads_info instead add each array element to their repeated lists.
     */
    private fun AnalyticsDataKt.Dsl.set(key: String, value: Any): Boolean {
        when (key) {
            "test_mode" -> testMode = value.int()
            "airplane_mode_enable" -> airplaneModeEnable = value.int()
            "battery" -> battery = value.int()
            "battery_saver_enable" -> batterySaverEnable = value.int()
            "batt_charge" -> battCharge = value.int()
            "bluetooth" -> bluetooth = value.int()
            "dark_mode_enable" -> darkModeEnable = value.int()
            "sound_enable" -> soundEnable = value.int()
            "volume_level" -> volumeLevel = value.int()
            "vpn_active" -> vpnActive = value.int()
            "headset" -> headset = value.int()
            "device_model" -> deviceModel = value.toString()
            "device_manufacturer" -> deviceManufacturer = value.toString()
            "date" -> date = value.toString()
            "utc_date" -> utcDate = value.toString()
            "local_date" -> localDate = value.toString()
            "cpu_count" -> cpuCount = value.int()
            "total_ram" -> totalRam = value.long()
            "free_ram" -> freeRam = value.long()
            "total_disk_space" -> totalDiskSpace = value.long()
            "available_disk_space" -> availableDiskSpace = value.long()
            "sdk_app_install_date" -> sdkAppInstallDate = value.toString()
            "sdk_app_open_date" -> sdkAppOpenDate = value.toString()
            "sdk_previous_app_open_date" -> sdkPreviousAppOpenDate = value.toString()
            "native_app_install_date_v2" -> nativeAppInstallDateV2 = value.toString()
            "session_id" -> sessionId = value.toString()
            "session_start_date" -> sessionStartDate = value.toString()
            "prev_session_start_date" -> prevSessionStartDate = value.toString()
            "session_count_since_install" -> sessionCountSinceInstall = value.int()
            "app_open_count_since_install" -> appOpenCountSinceInstall = value.int()
            "screen_width" -> screenWidth = value.int()
            "screen_height" -> screenHeight = value.int()
            "ppi" -> ppi = value.int()
            "app_version" -> appVersion = value.toString()
            "do_not_sell" -> doNotSell = value.int()
            "do_not_dist" -> doNotDist = value.int()
            "is_emulator" -> isEmulator = value.int()
            "is_rooted" -> isRooted = value.int()
            "limit_ad_tracking" -> limitAdTracking = value.int()
            "ads_consent_given" -> adsConsentGiven = value.int()
            "carrier_name" -> carrierName = value.toString()
            "mcc" -> mcc = value.int()
            "mnc" -> mnc = value.int()
            "connectivity" -> connectivity = value.toString()
            "orientation" -> orientation = value.toString()
            "thermal_state" -> thermalState = value.int()
            "is_walking" -> isWalking = value.int()
            "total_time" -> totalTime = value.int()
            "play_time" -> playTime = value.int()
            "sdk_total_time" -> sdkTotalTime = value.int()
            "sdk_app_open_count_since_install" -> sdkAppOpenCountSinceInstall = value.int()
            "sdk_session_count_since_install" -> sdkSessionCountSinceInstall = value.int()
            "native_total_time_v2" -> nativeTotalTimeV2 = value.int()
            "native_app_open_count_since_install_v2" -> nativeAppOpenCountSinceInstallV2 = value.int()
            "native_session_count_since_install_v2" -> nativeSessionCountSinceInstallV2 = value.int()
            "native_app_open_date_v2" -> nativeAppOpenDateV2 = value.toString()
            "native_previous_app_open_date_v2" -> nativePreviousAppOpenDateV2 = value.toString()
            "appstore_id" -> appstoreId = value.toString()
            "game_count_since_install" -> gameCountSinceInstall = value.int()
            "game_count" -> gameCount = value.int()
            "game_count_success" -> gameCountSuccess = value.int()
            "low_memory_warning_count" -> lowMemoryWarningCount = value.int()
            "time_since_last_low_memory_warning" -> timeSinceLastLowMemoryWarning = value.long()
            "has_memory_warning" -> hasMemoryWarning = value.int()
            "gpu_vendor" -> gpuVendor = value.toString()
            "opengl_version" -> openglVersion = value.toString()
            "gaid" -> gaid = value.toString()
            "idfv" -> idfv = value.toString()
            "idfa" -> idfa = value.toString()
            "idfa_authorization_status" -> idfaAuthorizationStatus = value.toString()
            "has_skip_prior_rv" -> hasSkipPriorRv = value.int()
            "is_premium" -> isPremium = value.int()
            "is_nefta_included" -> isNeftaIncluded = value.int()
            "appset_id" -> appsetId = value.toString()
            "appset_id_scope" -> appsetIdScope = value.int()
            "keyboard_lang" -> value.strings().forEach { keyboardLang.add(it) }
            "rv_count_since_install" -> rvCountSinceInstall = value.int()
            "fs_count_since_install" -> fsCountSinceInstall = value.int()
            "count_req" -> countReq = value.int()
            "last_x_assets_downloads_info" -> value.objects().forEach { lastXAssetsDownloadsInfo.add(assetDownloadInfo(it)) }
            "van_fs_impression_id" -> vanFsImpressionId = value.toString()
            "van_impression_id" -> vanImpressionId = value.toString()
            "van_user_id" -> vanUserId = value.toString()
            "van_rv_impression_id" -> vanRvImpressionId = value.toString()
            "token_index" -> tokenIndex = value.int()
            "global_token_index" -> globalTokenIndex = value.int()
            "fs_load_index" -> fsLoadIndex = value.int()
            "rv_load_index" -> rvLoadIndex = value.int()
            "rv_click_count_since_install" -> rvClickCountSinceInstall = value.int()
            "fs_click_count_since_install" -> fsClickCountSinceInstall = value.int()
            "boot_time" -> bootTime = value.long()
            "extra_signals" -> extraSignals = value.toString()
            "install_date" -> installDate = value.toString()
            "mmp_id" -> mmpId = value.toString()
            "plugin_version" -> pluginVersion = value.toString()
            "sdk_version" -> sdkVersion = value.toString()
            "unity_version" -> unityVersion = value.toString()
            "vsauce_version" -> vsauceVersion = value.toString()
            "webview_version" -> webviewVersion = value.toString()
            else -> return false
        }
        // Reached only after a matched branch, because the else branch has already returned false.
        return true
    }

    /**
     * Builds one download entry. Missing or mistyped keys take the opt defaults: 0 for
     * download_success, 0.0 for the size and duration, and optString's default for the date.
     */
    private fun assetDownloadInfo(json: JSONObject): Analytics.AssetDownloadInfo =
        Analytics.AssetDownloadInfo.newBuilder()
            .setDate(json.optString("date"))
            .setDownloadSuccess(json.optInt("download_success"))
            .setDownloadedSize(json.optDouble("downloaded_size", 0.0))
            .setDownloadDuration(json.optDouble("download_duration", 0.0))
            .build()

    /**
     * Numbers are truncated toward zero, so 3.9 becomes 3, and a Long outside the Int range keeps
     * only its low 32 bits. Anything else goes through its string form, so "42" gives 42 while
     * "yes" throws NumberFormatException.
     */
    private fun Any.int(): Int = when (this) {
        is Boolean -> if (this) 1 else 0
        is Number -> toInt()
        else -> toString().toInt()
    }

    /**
     * Unlike int, a Boolean is not accepted: true becomes the string "true" and toLong throws.
     * Doubles are truncated, so 1.5E9 gives 1500000000.
     */
    private fun Any.long(): Long = if (this is Number) toLong() else toString().toLong()

    /**
     * The value must be a JSONArray, or the cast throws ClassCastException. Elements are read in
     * array order.
     */
    private fun Any.strings(): List<String> = (this as JSONArray).let { array -> List(array.length()) { array.getString(it) } }

    /**
     * Each element must be a JSON object, or getJSONObject throws JSONException and the whole
     * convert fails.
     */
    private fun Any.objects(): List<JSONObject> = (this as JSONArray).let { array -> List(array.length()) { array.getJSONObject(it) } }
}
