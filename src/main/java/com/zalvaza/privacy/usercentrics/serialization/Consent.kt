/*
 * Holds one service's consent as a template id and a granted flag, parcelable for Android and
 * serializable with kotlinx.
 */
package com.zalvaza.privacy.usercentrics.serialization

import android.os.Parcelable
import com.usercentrics.sdk.UsercentricsServiceConsent
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Consent(
    val templateId: String,
    val status: Boolean
): Parcelable {

    /**
     * Copies both fields from a Usercentrics service consent.
     */
    constructor(usercentricsConsent: UsercentricsServiceConsent) : this(
        templateId = usercentricsConsent.templateId,
        status = usercentricsConsent.status
    )
}
