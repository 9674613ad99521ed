/*
 * Holds nullable text strings for a first settings layer, with no defaults, as a
 * kotlinx.serialization data class.
 */
package com.usercentrics.sdk.unreal.data

import kotlinx.serialization.Serializable

/**
 * The generated serializer keys each property by its name, so renaming a field changes its encoded
 * key.
 */
@Serializable
data class UnrealFirstLayerSettings(
    val title: String?,
    val description: String?,
    val additionalInfo: String?,
    val resurfaceNote: String?,
    val vendorListLinkTitle: String?,
    val manageSettingsLinkTitle: String?,
    val purposesLabel: String?,
    val featuresLabel: String?,
    val acceptAllButton: String?,
    val denyAllButton: String?,
    val saveButton: String?,
)
