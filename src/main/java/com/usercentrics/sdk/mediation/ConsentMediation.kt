/*
 * Matches each consent to its service by templateId and skips consents whose service is missing or
 * names no mediation SDK. Each remaining consent goes to the handler for its SDK and yields one
 * ConsentApplied entry recording whether the SDK took it. These entries are collected into a
 * MediationResultPayload, and an unknown SDK name is recorded as not applied.
 */
package com.usercentrics.sdk.mediation

import com.usercentrics.sdk.ConsentApplied
import com.usercentrics.sdk.MediationResultPayload
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.mediation.data.MediationGranularConsent
import com.usercentrics.sdk.mediation.sdk.AmazonAdsMediationSDK
import com.usercentrics.sdk.mediation.sdk.resolveFirebaseCrashlytics
import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.v2.settings.data.UsercentricsService

/**
 * Hands each service's consent to the SDK its settings name (mediationSdk): Amazon Ads through
 * its mediation SDK (with the granular ad signals), Firebase Crashlytics by turning its collection
 * on or off when the app has it.
 */
internal class ConsentMediation(private val logger: UsercentricsLogger) {
    private val amazonAds = AmazonAdsMediationSDK(AMAZON_ADS, logger, AMAZON_ADS_VENDOR_ID)

    fun apply(
        services: List<UsercentricsService>,
        consents: List<UsercentricsServiceConsent>,
        variant: UsercentricsVariant,
        granular: (UsercentricsServiceConsent) -> MediationGranularConsent
    ) = MediationResultPayload(consents.mapNotNull { consent ->
        val sdk = services.firstOrNull { it.templateId == consent.templateId }?.mediationSdk ?: return@mapNotNull null
        val mediated = when (sdk) {
            // The && short-circuits, so granular signals are neither computed nor sent when the
            // base consent was not taken.
            AMAZON_ADS -> amazonAds.apply(consent.status, variant) && amazonAds.applyGranular(granular(consent))
            // Counts as applied only when Crashlytics resolves; a null resolver result makes the
            // whole chain null and so false.
            FIREBASE_CRASHLYTICS -> resolveFirebaseCrashlytics()?.setCrashlyticsCollectionEnabled(consent.status) != null
            else -> false
        }
        logger.debug("Consent mediation: $sdk ${consent.templateId}=${consent.status} ${if (mediated) "applied" else "not applied"}")
        ConsentApplied(sdk, consent.templateId, consent.status, mediated)
    })

    private companion object {
        const val AMAZON_ADS = "Amazon Ads"
        const val AMAZON_ADS_VENDOR_ID = 793
        const val FIREBASE_CRASHLYTICS = "Firebase Crashlytics"
    }
}
