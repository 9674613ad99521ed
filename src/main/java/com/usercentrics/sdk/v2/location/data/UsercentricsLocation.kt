package com.usercentrics.sdk.v2.location.data

import kotlinx.serialization.Serializable

/**
 * The user's location as the location service reports it, e.g. "US" and "CA".
 */
@Serializable
data class UsercentricsLocation(
    val countryCode: String = "",
    val regionCode: String = ""
) {
    val isInUS: Boolean get() = countryCode == "US"

    val isInFlorida: Boolean get() = isInUS && regionCode == "FL"
}
