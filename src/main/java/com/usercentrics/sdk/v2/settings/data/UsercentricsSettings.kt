package com.usercentrics.sdk.v2.settings.data

import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import kotlinx.serialization.Serializable

/**
 * The settings the settings server serves by id (JSON): texts, services, look, and the TCF
 * vendors and ad tech providers. A new version asks for consent again.
 */
@Serializable
data class UsercentricsSettings(
    val settingsId: String,
    val version: String,
    val labels: UsercentricsLabels,
    val services: List<UsercentricsService>,
    val customization: UsercentricsCustomization? = null,
    val tcf2: TCF2Settings? = null
)

@Serializable
data class UsercentricsService(
    val templateId: String,
    val name: String,
    val category: String,
    val isEssential: Boolean = false,
    val dataProcessor: String,
    val version: String
)

@Serializable
data class UsercentricsLabels(
    val firstLayerTitle: String,
    val firstLayerDescription: String,
    val secondLayerTitle: String,
    val acceptAll: String,
    val denyAll: String,
    val more: String,
    val save: String
)

/**
 * Colors as "#RRGGBB"; a missing or invalid value keeps the banner's default.
 */
@Serializable
data class UsercentricsCustomization(
    val primaryColor: String? = null,
    val textColor: String? = null,
    val layerBackgroundColor: String? = null,
    val fontFamily: String? = null,
    val fontSize: Int? = null,
    val cornerRadius: Int? = null,
    val buttonAlignment: String? = null
)

@Serializable
data class TCF2Settings(
    val vendors: List<IdAndName> = emptyList(),
    val adTechProviders: List<IdAndName> = emptyList()
)
