package com.usercentrics.sdk

/**
 * Decisions are keyed by serviceId; consentTypeValues may be empty.
 */
public data class UsercentricsServiceDecision(
    /**
     * Service ID.
     */
    public val serviceId: String,

    /**
     * Consent type values, key is the consent type name and the value is the consent status.
     */
    public val consentTypeValues: Map<String, Boolean>
)
