package com.usercentrics.sdk.mediation.data

/**
 * Google's consent mode signals for ads: storage on the device, and user data sent for ads.
 */
data class MediationGranularConsent(
    val adStorage: Boolean,
    val adUserData: Boolean
)
