/*
 * Reads the device's thermal state and memory warning; either may be null.
 */
package io.adn.sdk.internal.domain.repository

internal interface DeviceMetricsRepository {
    fun getCurrentThermalState(): Int?
    fun hasMemoryWarning(): Boolean?
}
