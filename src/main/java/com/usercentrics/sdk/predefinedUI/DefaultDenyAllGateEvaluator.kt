package com.usercentrics.sdk.predefinedUI

import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.services.deviceStorage.DeviceStorage
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer
import com.usercentrics.sdk.services.tcf.TCFUseCase

/**
 * Default evaluator that redirects deny-all from second layer to the first layer
 * when the variant is TCF, the call comes from the second layer,
 * consent-or-pay is enabled and the subscription is not active.
 */
internal class DefaultDenyAllGateEvaluator(
    private val deviceStorage: DeviceStorage,
    private val tcfInstance: TCFUseCase
) : DenyAllGateEvaluator {

    override fun evaluate(variant: UsercentricsVariant, fromLayer: TCFDecisionUILayer): DenyAllGateResult {
        // All four conditions must hold; a TCF second-layer call with consent-or-pay enabled but
        // an active subscription proceeds.
        return if (variant == UsercentricsVariant.TCF &&
            fromLayer == TCFDecisionUILayer.SECOND_LAYER &&
            tcfInstance.isConsentOrPayEnabled() &&
            !deviceStorage.getConsentOrPaySubscriptionActive()
        ) {
            DenyAllGateResult.RedirectToFirstLayer
        } else {
            DenyAllGateResult.Proceed
        }
    }
}
