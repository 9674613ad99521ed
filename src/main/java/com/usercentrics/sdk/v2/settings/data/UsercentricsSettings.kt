package com.usercentrics.sdk.v2.settings.data

import com.usercentrics.sdk.models.settings.PredefinedUICookieInformationLabels
import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The settings the settings server serves by id (JSON): texts, services, look, the TCF vendors
 * and ad tech providers, and the CCPA settings used in the US. A new version asks for consent
 * again. languagesAvailable lists the languages changeLanguage can switch to.
 */
@Serializable
data class UsercentricsSettings(
    val settingsId: String,
    val version: String,
    val labels: UsercentricsLabels,
    val services: List<UsercentricsService>,
    val customization: UsercentricsCustomization? = null,
    val tcf2: TCF2Settings? = null,
    val ccpa: CCPASettings? = null,
    val publishedApps: List<PublishedApp>? = null,
    val language: String = "en",
    val languagesAvailable: List<String> = emptyList(),
    val poweredBy: String? = null
)

/**
 * mediationSdk names the SDK that consent mediation hands this service's consent to. The cookie
 * and device storage fields make the service's storage information.
 */
@Serializable
data class UsercentricsService(
    val templateId: String,
    val name: String,
    val category: String,
    val isEssential: Boolean = false,
    val dataProcessor: String,
    val version: String,
    val mediationSdk: String? = null,
    val cookieMaxAgeSeconds: Long? = null,
    val cookieRefresh: Boolean? = null,
    val usesCookies: Boolean? = null,
    val usesNonCookieAccess: Boolean? = null,
    val deviceStorage: ConsentDisclosureObject? = null,
    val deviceStorageDisclosureUrl: String? = null
)

/**
 * The exempt action (a card that opts out of, or in to, all services at once) is shown in the
 * second layer when its title is given.
 */
@Serializable
data class UsercentricsLabels(
    val firstLayerTitle: String,
    val firstLayerDescription: String,
    val secondLayerTitle: String,
    val acceptAll: String,
    val denyAll: String,
    val more: String,
    val save: String,
    val close: String = "Close",
    val exemptActionTitle: String? = null,
    val exemptActionDescription: String? = null,
    val cookieInformation: PredefinedUICookieInformationLabels? = null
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

/**
 * The TCF part of the settings: the first layer's texts, the purposes, features and vendors the
 * TC string and the TCF data are built from, Google's ad tech providers, and consent-or-pay.
 */
@Serializable
data class TCF2Settings(
    val vendors: List<TCF2Vendor> = emptyList(),
    val adTechProviders: List<IdAndName> = emptyList(),
    val purposes: List<TCF2Declaration> = emptyList(),
    val specialPurposes: List<TCF2Declaration> = emptyList(),
    val features: List<TCF2Declaration> = emptyList(),
    val specialFeatures: List<TCF2Declaration> = emptyList(),
    val vendorListVersion: Int = 1,
    val firstLayerTitle: String? = null,
    val firstLayerDescription: String? = null,
    val firstLayerAdditionalInfo: String? = null,
    val firstLayerNoteResurface: String? = null,
    val linksVendorListLinkLabel: String? = null,
    val linksManageSettingsLabel: String? = null,
    val labelsPurposes: String? = null,
    val labelsFeatures: String? = null,
    val buttonsAcceptAllLabel: String? = null,
    val buttonsDenyAllLabel: String? = null,
    val buttonsSaveLabel: String? = null,
    val consentOrPay: ConsentOrPaySettings? = null,
    val changedPurposes: TCF2ChangedPurposes? = null,
    val specialFeaturesConsentOrPay: List<ConsentOrPayRestriction>? = null
)

/**
 * A vendor of the TCF vendor list with the ids of the purposes and features it declares.
 */
@Serializable
data class TCF2Vendor(
    val id: Int,
    val name: String,
    val policyUrl: String = "",
    val purposes: List<Int> = emptyList(),
    val legIntPurposes: List<Int> = emptyList(),
    val specialPurposes: List<Int> = emptyList(),
    val features: List<Int> = emptyList(),
    val specialFeatures: List<Int> = emptyList(),
    val usesCookies: Boolean = false,
    val cookieMaxAgeSeconds: Long? = null,
    val usesNonCookieAccess: Boolean = false
)

/**
 * A purpose, special purpose, feature or special feature of the TCF vendor list.
 */
@Serializable
data class TCF2Declaration(
    val id: Int,
    val name: String,
    val description: String = "",
    val illustrations: List<String> = emptyList()
)

@Serializable
data class TCF2ChangedPurposes(
    val consentOrPay: List<ConsentOrPayRestriction>? = null
)

/**
 * In the US, mspaMode says how the publisher takes part in the MSPA; gppSignaling turns the GPP
 * US section on.
 */
@Serializable
data class CCPASettings(
    val mspaCoveredTransaction: Boolean = false,
    val mspaMode: MspaMode? = null,
    val gppSignaling: Boolean = false
)

enum class MspaMode {
    SERVICE_PROVIDER,
    OPT_OUT_OPTION,
    NOT_APPLICABLE
}

@Serializable
data class PublishedApp(
    val bundleId: String,
    @Contextual
    val platform: PublishedAppPlatform
)

enum class PublishedAppPlatform {
    ANDROID,
    IOS
}

/**
 * The cookies and other device storage a service declares.
 */
@Serializable
data class ConsentDisclosureObject(
    val disclosures: List<ConsentDisclosure> = emptyList()
)

@Serializable
data class ConsentDisclosure(
    val identifier: String? = null,
    @Contextual
    val type: ConsentDisclosureType? = null,
    val name: String? = null,
    val maxAgeSeconds: Long? = null,
    val cookieRefresh: Boolean? = null,
    val purposes: List<Int> = emptyList(),
    val domain: String? = null,
    val description: String? = null
)

enum class ConsentDisclosureType {
    COOKIE,
    WEB,
    APP
}
