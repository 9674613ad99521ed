/*
 * Holds a serializable copy of an SDK consent-update payload, with each service consent wrapped as
 * UnrealServiceConsent.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.UpdatedConsentPayload
import kotlinx.serialization.Serializable

@Serializable
data class UnrealUpdatedConsentPayload(
    val consents: List<UnrealServiceConsent>,
    val controllerId: String,
    val tcString: String?,
    val uspString: String?,
    val acString: String?
) {
    /**
     * Maps consents one-to-one, keeping their order; the nullable strings pass through unchanged.
     */
    constructor(payload: UpdatedConsentPayload) : this(
        payload.consents.map { UnrealServiceConsent(it) },
        payload.controllerId,
        payload.tcString,
        payload.uspString,
        payload.acString
    )
}
