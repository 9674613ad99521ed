package com.usercentrics.sdk.models.common

/**
 * The legal framework the banner follows at the user's location: GDPR (a consent per service),
 * TCF (IAB purposes and vendors besides) or CCPA (an opt-out in the US).
 */
enum class UsercentricsVariant {
    GDPR,
    TCF,
    CCPA
}

/**
 * Which of the vendor's server regions the SDK talks to.
 */
enum class NetworkMode {
    WORLD,
    EU
}
