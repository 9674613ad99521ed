package io.adn.sdk.internal.data.api.local

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import io.adn.sdk.internal.common.utils.pixelsToDp
import io.adn.sdk.internal.common.utils.toInt
import io.adn.sdk.internal.data.service.CellularNetworkInfo
import io.adn.sdk.internal.domain.model.metrics.ScreenSize
import java.io.File
import java.util.Locale

/**
 * Reads device, OS and environment state straight from Android system services, Build fields and
 * the file system, each on demand. Most readers wrap their work in runCatching so that no
 * exception reaches the caller. Instead they return a fixed fallback: -1 for Int readings, false,
 * an empty string or list, null, UNKNOWN or a zero ScreenSize. Boolean checks are turned into Int
 * with toInt, so -1 stays apart from both normal answers.
 */
internal class SystemInfoDataSource(val context: Context) {

    /**
     * These properties are read once, when the instance is built, so a later density or
     * configuration change is not seen here.
     */
    val ppi: Int = context.resources.displayMetrics.densityDpi
    val osVersion: String = Build.VERSION.SDK_INT.toString()
    val model: String = Build.MODEL
    val manufacturer: String = Build.MANUFACTURER
    private val activityManager: ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    /**
     * Estimates the wall-clock boot moment as now minus time since boot, for example 1_000_000 −
     * 400_000 = 600_000 ms. It is fixed at construction, so a later change to the system clock
     * does not move it.
     */
    val bootTime: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()

    private fun checkBuildTags(): Boolean {
        // Build.TAGS can be null, and the safe call plus == true turns that case into false.
        val tags = Build.TAGS
        return tags?.contains("test-keys") == true
    }

    // Looks for well-known locations of the su binary or the Superuser app.
    private fun checkSuBinary(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )
        for (path in paths) {
            // Any one path that exists is enough, and the search stops at the first hit.
            if (File(path).exists()) return true
        }
        return false
    }

    /**
     * Integer division drops the fraction, so 3_500_000_000 bytes becomes 3337 MB.
     */
    private fun ramBytesToMb(bytes: Long): Int = (bytes / (1024L * 1024L)).toInt()

    /**
     * Looks up the service again rather than using the activityManager field. Any failure becomes
     * null, which freeRamInMB and totalRamInMB turn into -1.
     */
    private fun readMemoryInfo(): ActivityManager.MemoryInfo? {
        return runCatching {
            val am = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        }.getOrNull()
    }

    /**
     * Measures the partition that holds the data directory as available blocks times block size,
     * in whole MB. Any exception gives -1.
     */
    fun availableDiskSpaceInMB(): Int {
        return runCatching {
            val stat = StatFs(Environment.getDataDirectory().path)
            ((stat.availableBlocksLong * stat.blockSizeLong) / (1024L * 1024L)).toInt()
        }.getOrDefault(-1)
    }

    // Returns null when the reported capacity is outside 0..100.
    fun batteryLevel(): Int? = runCatching {
        // An exception thrown here, as well as a capacity outside 0..100, ends in null.
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (level in 0..100) level else null
    }.getOrNull()

    fun cpuCount(): Int {
        return runCatching {
            val files = File("/sys/devices/system/cpu/")
                .listFiles { file -> CPU_DIR_REGEX.matches(file.name) }
            // If the directory listing is null or empty, the count falls back to the processors
            // the runtime reports. -1 appears only when something throws.
            files?.size?.takeIf { it > 0 } ?: Runtime.getRuntime().availableProcessors()
        }.getOrDefault(-1)
    }

    fun currentVolume(): Float {
        return runCatching {
            // A missing AudioManager gives 0 volume at once, without reading the stream.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                ?: return@runCatching 0.0F
            val current = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                .toFloat()
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            // Gives the music stream volume as a fraction of its maximum, for example 7 of 15 ≈
            // 0.467.
            current / max
        }.getOrDefault(0f)
    }

    fun doNotDisturbStatus(): Int {
        return runCatching {
            (Settings.Global.getInt(context.contentResolver, "zen_mode") != 0).toInt()
        }.getOrDefault(-1)
    }

    fun freeRamInMB(): Int {
        return readMemoryInfo()?.let { ramBytesToMb(it.availMem) } ?: -1
    }

    fun getCellularNetworkInfo(): CellularNetworkInfo = runCatching {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return@runCatching CellularNetworkInfo.UNKNOWN

        val networkOperator = tm.networkOperator ?: ""
        // When parsePlmnMccMnc returns null, both mcc and mnc become null, while the carrier name
        // is still filled in.
        val (mcc, mnc) = parsePlmnMccMnc(networkOperator) ?: (null to null)

        // Kotlin's lowercase() is locale-independent. A null operator name becomes an empty
        // string.
        val carrierName = tm.networkOperatorName
            ?.trim()
            ?.lowercase()
            .orEmpty()

        CellularNetworkInfo(
            carrierName = carrierName,
            mcc = mcc,
            mnc = mnc
        )
    }.getOrDefault(CellularNetworkInfo.UNKNOWN)

    fun hasHeadset(): Int {
        return runCatching {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return@runCatching 0

            val devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

            // Only wired headphones or headsets and Bluetooth A2DP or SCO outputs count. Other
            // outputs, such as USB audio, do not.
            devices.any { device ->
                device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
            }.toInt()
        }.getOrDefault(-1)
    }

    fun isAirplaneModeEnabled(): Int {
        return runCatching {
            (Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0).toInt()
        }.getOrDefault(-1)
    }

    fun isBatteryCharging(): Int {
        return runCatching {
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver makes registerReceiver return the last sticky battery intent without
            // registering anything.
            val batteryStatus = context.registerReceiver(null, ifilter)
            // If no intent comes back, status is null and matches none of the plugged types, so
            // the result is the not-charging value, not -1.
            val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            (status == BatteryManager.BATTERY_PLUGGED_AC ||
                status == BatteryManager.BATTERY_PLUGGED_USB ||
                status == BatteryManager.BATTERY_PLUGGED_WIRELESS).toInt()
        }.getOrDefault(-1)
    }

    fun isBatterySaverEnabled(): Int {
        return runCatching {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isPowerSaveMode.toInt()
        }.getOrDefault(-1)
    }

    fun isBluetoothEnabled(): Int = 0

    fun isEmulator(): Int {
        return runCatching {
            (
                Build.FINGERPRINT.startsWith("generic") ||
                    Build.FINGERPRINT.startsWith("unknown") ||
                    Build.MODEL.contains("google_sdk") ||
                    Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                    "google_sdk" == Build.PRODUCT ||
                    Build.HARDWARE.contains("goldfish") ||
                    Build.HARDWARE.contains("ranchu")
                ).toInt()
        }.getOrDefault(-1)
    }

    fun isNightModeEnabled(): Int {
        return runCatching {
            // Masking keeps only the night bits. Both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
            // count as not night.
            val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            (currentNightMode == Configuration.UI_MODE_NIGHT_YES).toInt()
        }.getOrDefault(-1)
    }

    fun isRooted(): Int {
        return runCatching {
            (checkSuBinary() || checkBuildTags()).toInt()
        }.getOrDefault(-1)
    }

    fun isSoundEnabled(): Int {
        return runCatching {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return@runCatching 0
            (am.ringerMode == AudioManager.RINGER_MODE_NORMAL).toInt()
        }.getOrDefault(-1)
    }

    fun isVpnActive(): Boolean {
        // Only the transports of the currently active network are checked. No active network, or
        // no capabilities for it, gives false.
        return runCatching {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return@runCatching false
            val capabilities = cm.getNetworkCapabilities(activeNetwork) ?: return@runCatching false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        }.getOrDefault(false)
    }

    fun isWalking(): Int = 0

    fun keyboardLanguages(): List<String> {
        return runCatching {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return@runCatching emptyList()
            // Only the current input method subtype is read, so the list has at most one entry:
            // its locale string.
            val subtype = imm.currentInputMethodSubtype
            val locale = subtype?.locale
            if (!locale.isNullOrEmpty()) listOf(locale) else emptyList()
        }.getOrDefault(emptyList())
    }

    /**
     * Uses the first entry of the configuration's locale list, or an empty string if it is null or
     * the call throws.
     */
    fun locale(): String = runCatching { context.resources.configuration.locales[0]?.toString() ?: "" }.getOrDefault("")

    fun openGlVersion(): String? = runCatching {
        // The activityManager field may be null, and then the result is null rather than an
        // exception.
        activityManager?.deviceConfigurationInfo?.glEsVersion
    }.getOrNull()

    fun orientation(): String {
        return runCatching {
            // Every value that is not landscape, including undefined, is reported as portrait. An
            // empty string means the call threw.
            when (context.resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                else -> "portrait"
            }
        }.getOrDefault("")
    }

    fun screenSize(): ScreenSize {
        return runCatching {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // On API 30 and later the size is the bounds of the current window metrics. Earlier
            // versions use the display's real metrics, which include system decorations.
            val (widthPx, heightPx) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = wm.currentWindowMetrics.bounds
                bounds.width() to bounds.height()
            } else {
                @Suppress("DEPRECATION")
                val metrics = DisplayMetrics().also(wm.defaultDisplay::getRealMetrics)
                metrics.widthPixels to metrics.heightPixels
            }
            ScreenSize(
                widthPx,
                heightPx,
                context.pixelsToDp(widthPx),
                context.pixelsToDp(heightPx)
            )
        }.getOrDefault(ScreenSize(0, 0, 0, 0))
    }

    /**
     * Same computation as availableDiskSpaceInMB, but over all blocks, so it gives the partition's
     * full size in MB.
     */
    fun totalDiskSpaceInMB(): Int {
        return runCatching {
            val stat = StatFs(Environment.getDataDirectory().path)
            ((stat.blockCountLong * stat.blockSizeLong) / (1024L * 1024L)).toInt()
        }.getOrDefault(-1)
    }

    fun totalRamInMB(): Int {
        return readMemoryInfo()?.let { ramBytesToMb(it.totalMem) } ?: -1
    }

    fun webViewVersion(): String? {
        return runCatching {
            // Null when no WebView package is reported, when its versionName is null, or when the
            // call throws.
            WebView.getCurrentWebViewPackage()?.versionName
        }.getOrNull()
    }
}
