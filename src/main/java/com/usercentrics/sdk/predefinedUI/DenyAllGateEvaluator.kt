package com.usercentrics.sdk.predefinedUI

import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer

/**
 * Evaluates whether deny all may proceed or must leave the second layer for the first layer.
 */
internal interface DenyAllGateEvaluator {
    /**
     * Callers act on the result: Proceed runs deny-all, RedirectToFirstLayer sends the user back
     * to the first layer.
     */
    fun evaluate(variant: UsercentricsVariant, fromLayer: TCFDecisionUILayer): DenyAllGateResult
}
