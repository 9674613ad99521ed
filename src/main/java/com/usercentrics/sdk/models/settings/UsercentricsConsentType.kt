package com.usercentrics.sdk.models.settings

/**
 * How a decision was given: by the user's own choice, or implied.
 */
enum class UsercentricsConsentType {
    EXPLICIT,
    IMPLICIT
}
