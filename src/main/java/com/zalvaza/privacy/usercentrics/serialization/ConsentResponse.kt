/*
 * Bundles per-service consents with whether consent must still be collected, built from a
 * Usercentrics user response or ready status and encodable as JSON.
 */
package com.zalvaza.privacy.usercentrics.serialization

import android.os.Parcelable
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsReadyStatus
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Parcelize
@Serializable
data class ConsentResponse(
    val consents: List<Consent>,
    val shouldCollectConsent: Boolean
): Parcelable {

    /**
     * Extra consents go after the converted SDK ones, and a template present in both stays
     * duplicated.
     */
    constructor(
        userResponse: UsercentricsConsentUserResponse,
        shouldCollectConsent: Boolean,
        extraConsents: List<Consent> = listOf()
    ) : this(
        consents = userResponse.consents.map { Consent(it) } + extraConsents,
        shouldCollectConsent = shouldCollectConsent
    )

    /**
     * Takes the collect flag from the ready status itself.
     */
    constructor(
        readyStatus: UsercentricsReadyStatus,
        extraConsents: List<Consent> = listOf()
    ) : this(
        consents = readyStatus.consents.map { Consent(it) } + extraConsents,
        shouldCollectConsent = readyStatus.shouldCollectConsent
    )

    /**
     * Encodes with the default Json settings.
     */
    fun jsonString(): String = Json.encodeToString(serializer(), this)
}
