package com.usercentrics.sdk.mediation

import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.mediation.data.MediationGranularConsent
import com.usercentrics.sdk.models.common.UsercentricsVariant

/**
 * An SDK that consent mediation hands a service's consent to; vendorId is its TCF vendor id.
 * apply and applyGranular tell whether the SDK took the consent.
 */
abstract class MediationSDK(
    val name: String,
    protected val logger: UsercentricsLogger,
    val vendorId: Int
) {
    abstract fun apply(consent: Boolean, variant: UsercentricsVariant): Boolean

    open fun applyGranular(granularConsent: MediationGranularConsent): Boolean = false
}
