/*
 * Serializable restriction pairing an id with a text value, which can be tested for flexibility.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
data class ConsentOrPayRestriction(
    val id: Int,
    val value: String
) {
    val isFlexible: Boolean
        get() {
            // Case-insensitive, so "Flexible" or "FLEXIBLE" also count as flexible.
            return this.value.equals("flexible", true)
        }
}
