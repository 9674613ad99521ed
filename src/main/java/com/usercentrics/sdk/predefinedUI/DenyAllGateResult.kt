/*
 * Outcome of a deny-all gate check: run deny-all, or move the user from the second layer to the
 * first.
 */
package com.usercentrics.sdk.predefinedUI

internal sealed class DenyAllGateResult {
    object Proceed : DenyAllGateResult()
    /**
     * The default evaluator returns this only for TCF second-layer calls with consent-or-pay
     * enabled and no active subscription.
     */
    object RedirectToFirstLayer : DenyAllGateResult()
}
