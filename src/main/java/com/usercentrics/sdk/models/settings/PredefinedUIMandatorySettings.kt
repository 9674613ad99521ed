/*
 * Wraps one label string; being internal, it is visible only within this module.
 */
package com.usercentrics.sdk.models.settings

internal data class PredefinedUIMandatorySettings(
    val label: String
)
