/*
 * Reads device health from system services: a thermal level mapped onto the SDK's ThermalState
 * scale, and the system low-memory flag. Both services are looked up once at construction and may
 * be absent. Each reading is wrapped so that failures yield null or a default instead of throwing.
 */
package io.adn.sdk.internal.data.repository

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository

@Suppress("unused")
internal class DeviceMetricsRepositoryImpl(context: Context) :
    DeviceMetricsRepository {

    private val powerManager: PowerManager? =
        context.getSystemService(Context.POWER_SERVICE) as? PowerManager
    private val activityManager: ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

    override fun getCurrentThermalState(): Int? = getCurrentThermalStateInternal()

    /**
     * Returns null when the activity service is missing or the query throws. Otherwise returns the
     * lowMemory flag from a freshly filled MemoryInfo.
     */
    override fun hasMemoryWarning(): Boolean? =
        runCatching {
            activityManager?.let { manager ->
                ActivityManager.MemoryInfo().also { memoryInfo ->
                    manager.getMemoryInfo(memoryInfo)
                }.lowMemory
            }
        }.getOrNull()

    private fun getCurrentThermalStateInternal(): Int? =
        runCatching {
            // Cases the power-manager path cannot answer are reported as NORMAL. These are devices
            // below API 29, a missing service and a thrown error.
            getThermalStateFromPowerManager() ?: ThermalState.NORMAL.value
        }.getOrNull()

    private fun getThermalStateFromPowerManager(): Int? =
        runCatching {
            if (!isPowerManagerApiAvailable()) {
                // runCatching is inline, so this return exits the whole function with null.
                return null
            }

            powerManager?.let {
                when (it.currentThermalStatus) {
                    PowerManager.THERMAL_STATUS_NONE -> ThermalState.LOWEST.value
                    PowerManager.THERMAL_STATUS_LIGHT,
                    PowerManager.THERMAL_STATUS_MODERATE -> ThermalState.NORMAL.value
                    PowerManager.THERMAL_STATUS_SEVERE -> ThermalState.HIGH.value
                    PowerManager.THERMAL_STATUS_CRITICAL,
                    PowerManager.THERMAL_STATUS_EMERGENCY,
                    PowerManager.THERMAL_STATUS_SHUTDOWN -> ThermalState.HIGHEST.value

                    else -> ThermalState.NONE.value
                }
            }
        }.getOrNull()
}

// PowerManager.getCurrentThermalStatus() needs API 29
internal fun isPowerManagerApiAvailable(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
