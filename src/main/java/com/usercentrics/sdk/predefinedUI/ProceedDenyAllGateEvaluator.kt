package com.usercentrics.sdk.predefinedUI

import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer

/** No redirect: callers always perform the full deny-all. */
internal object ProceedDenyAllGateEvaluator : DenyAllGateEvaluator {

    /**
     * Ignores both arguments, whatever the variant or layer.
     */
    override fun evaluate(variant: UsercentricsVariant, fromLayer: TCFDecisionUILayer): DenyAllGateResult =
        DenyAllGateResult.Proceed
}
