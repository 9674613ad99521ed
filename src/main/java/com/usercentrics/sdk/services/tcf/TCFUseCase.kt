package com.usercentrics.sdk.services.tcf

/**
 * Which layer of the banner a TCF decision was made on.
 */
enum class TCFDecisionUILayer {
    FIRST_LAYER,
    SECOND_LAYER
}

interface TCFUseCase {
    fun isConsentOrPayEnabled(): Boolean
}
