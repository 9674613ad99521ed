/*
 * Carries a latitude and longitude pair as the logLocation RPC request, and rejects out-of-range
 * coordinates while it is being built.
 */
package com.appsflyer.pluginbridge.model

data class LogLocationRequest(
    val latitude: Double,
    val longitude: Double,
) : RpcRequest() {
    override val methodName = "logLocation"

    /**
     * The bounds are inclusive, so 90.0 passes but 90.1 throws IllegalArgumentException before the
     * object exists. NaN also fails the range check.
     */
    init {
        require(latitude in MIN_LATITUDE..MAX_LATITUDE) {
            "latitude must be between $MIN_LATITUDE and $MAX_LATITUDE"
        }
        require(longitude in MIN_LONGITUDE..MAX_LONGITUDE) {
            "longitude must be between $MIN_LONGITUDE and $MAX_LONGITUDE"
        }
    }

    private companion object {
        const val MIN_LATITUDE = -90.0
        const val MAX_LATITUDE = 90.0
        const val MIN_LONGITUDE = -180.0
        const val MAX_LONGITUDE = 180.0
    }
}
