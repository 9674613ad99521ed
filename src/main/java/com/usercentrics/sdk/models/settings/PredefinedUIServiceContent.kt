package com.usercentrics.sdk.models.settings

import kotlinx.serialization.Serializable

/**
 * A section of a service's details in the banner: a title over its content.
 */
data class PredefinedUIServiceContentSection(
    val title: String,
    val content: PredefinedUIServiceContent
)

interface PredefinedUIServiceContent

/**
 * The storage information text; showMoreButton leads to the detailed disclosures, when there are any.
 */
data class PredefinedUIStorageInformationServiceContent(
    val description: String,
    val showMoreButton: PredefinedUIStorageInformationButtonInfo?
) : PredefinedUIServiceContent

data class PredefinedUIStorageInformationButtonInfo(
    val label: String,
    val url: String?,
    val deviceStorage: List<PredefinedUIDeviceStorageContent>?
)

/**
 * One disclosed cookie or storage entry, as a title and its lines of text.
 */
data class PredefinedUIDeviceStorageContent(
    val title: String,
    val content: String
)

/**
 * The texts of the storage information, from the settings' labels.
 */
@Serializable
data class PredefinedUICookieInformationLabels(
    val title: String,
    val titleDetailed: String,
    val storageInformationDescription: String,
    val cookieStorage: String,
    val nonCookieStorage: String,
    val maximumAge: String,
    val cookieRefresh: String,
    val yes: String,
    val no: String,
    val day: String,
    val days: String,
    val seconds: String,
    val purposes: String,
    val domain: String
) {
    /** Whole days from one day on ("1 day", "30 days"), else seconds ("600 seconds"). */
    fun cookieMaxAgeLabel(seconds: Long): String {
        val wholeDays = seconds / SECONDS_PER_DAY
        return when {
            wholeDays == 1L -> "1 $day"
            wholeDays > 1 -> "$wholeDays $days"
            else -> "$seconds ${this.seconds}"
        }
    }

    private companion object {
        const val SECONDS_PER_DAY = 86_400L
    }
}

/**
 * The kinds of the banner's links: SUBSCRIBER_LOGIN leads consent-or-pay subscribers to their login.
 */
enum class PredefinedUILinkType {
    SUBSCRIBER_LOGIN
}

data class PredefinedUILink(
    val label: String,
    val url: String,
    val linkType: PredefinedUILinkType
)

data class PredefinedUILanguage(val isoCode: String)

data class PredefinedUILanguageSettings(
    val available: List<PredefinedUILanguage>,
    val selected: PredefinedUILanguage
)

data class PredefinedUIAriaLabels(val languageSelector: String?)
