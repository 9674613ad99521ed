package com.usercentrics.sdk.services.deviceStorage

/**
 * What the SDK keeps on the device besides the consents.
 */
interface DeviceStorage {
    /** Whether the user holds the publisher's consent-or-pay subscription; false until one is bought. */
    fun getConsentOrPaySubscriptionActive(): Boolean
}
