/*
 * Holds toggle colours as optional strings that can be deserialized, then turns them into the
 * SDK's ToggleStyleSettings by running each string through parseColor.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.ToggleStyleSettings
import kotlinx.serialization.Serializable

@Serializable
data class UnrealToggleStyleSettings(
    val activeBackgroundColor: String? = null,
    val inactiveBackgroundColor: String? = null,
    val disabledBackgroundColor: String? = null,
    val activeThumbColor: String? = null,
    val inactiveThumbColor: String? = null,
    val disabledThumbColor: String? = null
) {
    /**
     * Arguments are positional, so their order (background colours, then thumb colours) must match
     * ToggleStyleSettings' constructor; every field goes through parseColor, null or not.
     */
    fun toToggleStyleSettings() = ToggleStyleSettings(
        parseColor(activeBackgroundColor),
        parseColor(inactiveBackgroundColor),
        parseColor(disabledBackgroundColor),
        parseColor(activeThumbColor),
        parseColor(inactiveThumbColor),
        parseColor(disabledThumbColor),
    )
}
