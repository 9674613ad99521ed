/*
 * Answers both mediation consent calls for Amazon Ads with true. Neither call touches an Amazon
 * API, and the granular call only logs the ad storage and ad user data values.
 */
package com.usercentrics.sdk.mediation.sdk

import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.mediation.MediationSDK
import com.usercentrics.sdk.mediation.data.MediationGranularConsent
import com.usercentrics.sdk.models.common.UsercentricsVariant

internal class AmazonAdsMediationSDK(
    name: String,
    logger: UsercentricsLogger,
    vendorId: Int,
) : MediationSDK(name, logger, vendorId) {

    /**
     * Returns true whatever consent and variant are passed.
     */
    override fun apply(consent: Boolean, variant: UsercentricsVariant): Boolean = true

    override fun applyGranular(granularConsent: MediationGranularConsent): Boolean {
        val adStorage = granularConsent.adStorage
        val adUserData = granularConsent.adUserData

        // The vendor id in this message is the one passed to the base class.
        logger.debug(
            "[Amazon Consent Signal] Built granular consent for vendor $vendorId: " +
                "adStorage=$adStorage, adUserData=$adUserData"
        )

        return true
    }
}
