/*
 * Builds the device storage content the banner shows for one service, from its disclosures and the
 * cookie information labels. map keeps no state, so each call rebuilds the list in the
 * disclosures' order.
 */
package com.usercentrics.sdk.v2.banner.service.mapper.tcf.storageinfo

import com.usercentrics.sdk.models.settings.PredefinedUICookieInformationLabels
import com.usercentrics.sdk.models.settings.PredefinedUIDeviceStorageContent
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

/**
 * One entry per disclosure: its name (or identifier) as title, then its facts, one a line;
 * purposes are named from tcfDataCategories when it has them.
 */
internal class DeviceStorageMapper(
    private val deviceStorage: ConsentDisclosureObject,
    private val gdprLabels: PredefinedUICookieInformationLabels,
    private val tcfDataCategories: Map<Int, String>
) {
    /**
     * listOfNotNull drops each fact the disclosure leaves null, so the body has only declared
     * lines, and an empty purpose list adds no line. A purpose id missing from tcfDataCategories
     * prints as its number: purposes [1, 99] with only 1 named give "<purposes label>: <name of
     * 1>, 99".
     */
    fun map(): List<PredefinedUIDeviceStorageContent> = deviceStorage.disclosures.map { disclosure ->
        val lines = listOfNotNull(
            disclosure.description,
            disclosure.maxAgeSeconds?.let { "${gdprLabels.maximumAge}: ${gdprLabels.cookieMaxAgeLabel(it)}" },
            disclosure.cookieRefresh?.let { "${gdprLabels.cookieRefresh}: ${if (it) gdprLabels.yes else gdprLabels.no}" },
            disclosure.domain?.let { "${gdprLabels.domain}: $it" },
            disclosure.purposes.takeIf { it.isNotEmpty() }
                ?.let { purposes -> "${gdprLabels.purposes}: " + purposes.joinToString(", ") { tcfDataCategories[it] ?: it.toString() } }
        )
        // With neither a name nor an identifier the title is empty, and with no facts the body is
        // empty.
        PredefinedUIDeviceStorageContent(disclosure.name ?: disclosure.identifier.orEmpty(), lines.joinToString("\n"))
    }
}
