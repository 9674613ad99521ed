/*
 * Builds the storage-information section of a GDPR service screen from the holder's labels and
 * flags. map() assembles a bulleted text block: an optional short description, a cookie-storage
 * line, the cookie details and a non-cookie-storage line. It pairs that text with an optional
 * "show more" button. The button carries the disclosure URL and the device-storage entries, which
 * are converted by DeviceStorageMapper. All label text comes from holder.cookieInformationLabels.
 * The mapper keeps no state beyond its two constructor values.
 */
package com.usercentrics.sdk.v2.banner.service.mapper.gdpr.storageInfo

import com.usercentrics.sdk.forceHttps
import com.usercentrics.sdk.models.settings.PredefinedUIDeviceStorageContent
import com.usercentrics.sdk.models.settings.PredefinedUIServiceContent
import com.usercentrics.sdk.models.settings.PredefinedUIServiceContentSection
import com.usercentrics.sdk.models.settings.PredefinedUIStorageInformationButtonInfo
import com.usercentrics.sdk.models.settings.PredefinedUIStorageInformationServiceContent
import com.usercentrics.sdk.v2.banner.service.mapper.tcf.storageinfo.DeviceStorageMapper
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

internal class GDPRStorageInformationMapper(
    private val holder: GDPRStorageInformationHolder,
    private val showShortDescription: Boolean
) {

    /**
     * Adds a max-age bullet and a refresh bullet, each only when its holder value is non-null;
     * every bullet ends with a newline, so later appends start on a fresh line.
     */
    private fun StringBuilder.appendCookiesInformation() {
        if (holder.cookieMaxAgeSeconds != null) {
            val label = holder.cookieInformationLabels.cookieMaxAgeLabel(holder.cookieMaxAgeSeconds)
            append("• ${holder.cookieInformationLabels.maximumAge}: $label")
            append("\n")
        }

        if (holder.cookieRefresh != null) {
            val value = if (holder.cookieRefresh) holder.cookieInformationLabels.yes else holder.cookieInformationLabels.no
            append("• ${holder.cookieInformationLabels.cookieRefresh}: $value")
            append("\n")
        }
    }

    /**
     * Returns null rather than an empty list when there is no disclosure object, so the button
     * then has no storage entries.
     */
    private fun mapDeviceStorageContent(deviceStorage: ConsentDisclosureObject?): List<PredefinedUIDeviceStorageContent>? {
        if (deviceStorage == null) { return null }

        return DeviceStorageMapper(
            deviceStorage = deviceStorage,
            gdprLabels = holder.cookieInformationLabels,
            tcfDataCategories = mapOf() // No tcf data categories needed in this screen
        ).map()
    }

    /**
     * Offers a button whenever there is something to show: either at least one disclosure or a
     * usable URL.
     */
    private fun storageInformationButtonInfo(): PredefinedUIStorageInformationButtonInfo? {
        val deviceStorage = holder.deviceStorage
        val deviceStorageDisclosureUrl = holder.deviceStorageDisclosureUrl?.forceHttps()

        // The isEmpty() != false test is true when deviceStorage is null, disclosures is null or
        // the list is empty. For example, with no disclosures and a blank URL the result is null.
        // With no disclosures and a non-blank URL, the button still appears and its deviceStorage
        // may be null.
        if ((deviceStorage?.disclosures?.isEmpty() != false) && deviceStorageDisclosureUrl.isNullOrBlank()) {
            return null
        } else {
            return PredefinedUIStorageInformationButtonInfo(
                label = holder.cookieInformationLabels.titleDetailed,
                url = deviceStorageDisclosureUrl,
                deviceStorage = mapDeviceStorageContent(deviceStorage)
            )
        }
    }

    /**
     * Bullet order is fixed: description, cookie storage, max age, refresh, non-cookie storage.
     */
    fun map(): PredefinedUIServiceContentSection {
        val serviceContent = buildString {
            if (showShortDescription) {
                append(holder.cookieInformationLabels.storageInformationDescription)
                append("\n\n")
            }

            // An unknown cookie use (null) drops this bullet entirely instead of showing yes or
            // no.
            if (holder.usesCookies != null) {
                val cookiesValue = if (holder.usesCookies) holder.cookieInformationLabels.yes else holder.cookieInformationLabels.no
                append("\u2022 ${holder.cookieInformationLabels.cookieStorage}: $cookiesValue\n")
            }
            appendCookiesInformation()

            // Unlike usesCookies, a null here is shown as no, so this bullet always appears.
            val nonCookieStorageValue = if (holder.usesNonCookieAccess == true) {
                holder.cookieInformationLabels.yes
            } else {
                holder.cookieInformationLabels.no
            }
            // As the last bullet, this one has no trailing newline.
            append("\u2022 ${holder.cookieInformationLabels.nonCookieStorage}: $nonCookieStorageValue")
        }

        return PredefinedUIServiceContentSection(
            title = holder.cookieInformationLabels.title,
            content = PredefinedUIStorageInformationServiceContent(
                description = serviceContent,
                showMoreButton = storageInformationButtonInfo()
            )
        )
    }
}
