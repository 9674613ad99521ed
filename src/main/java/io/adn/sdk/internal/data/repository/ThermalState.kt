package io.adn.sdk.internal.data.repository

/** The device's thermal state on the token's scale. */
internal enum class ThermalState(val value: Int) {
    NONE(0),
    LOWEST(1),
    NORMAL(2),
    HIGH(3),
    HIGHEST(4),
}
