package com.usercentrics.sdk.v2.banner.service.mapper.gdpr.storageInfo

import com.usercentrics.sdk.models.settings.PredefinedUICookieInformationLabels
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

/**
 * A service's storage facts as its settings give them; null is "not declared".
 */
internal class GDPRStorageInformationHolder(
    val cookieMaxAgeSeconds: Long?,
    val cookieRefresh: Boolean?,
    val usesCookies: Boolean?,
    val usesNonCookieAccess: Boolean?,
    val deviceStorage: ConsentDisclosureObject?,
    val deviceStorageDisclosureUrl: String?,
    val cookieInformationLabels: PredefinedUICookieInformationLabels
)
