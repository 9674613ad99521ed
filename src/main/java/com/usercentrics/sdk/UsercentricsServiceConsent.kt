package com.usercentrics.sdk

import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.ui.PredefinedUIInteraction
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * A service's consent; type is null and history empty until a decision is made.
 */
@Serializable
data class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val history: List<UsercentricsConsentHistoryEntry>,
    @Contextual
    val type: UsercentricsConsentType?,
    val dataProcessor: String,
    val version: String,
    val isEssential: Boolean,
    val category: String
)

@Serializable
data class UsercentricsConsentHistoryEntry(
    val status: Boolean,
    @Contextual
    val type: UsercentricsConsentType,
    val timestampInMillis: Long
)

/**
 * The user's choice for one service (by templateId).
 */
@Serializable
data class UserDecision(
    val serviceId: String,
    val consent: Boolean
)

/**
 * What the banner hands back after a decision.
 */
data class UsercentricsConsentUserResponse(
    val userInteraction: PredefinedUIInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String
)

@Serializable
data class UserDecisionWrapper(val decisions: List<UserDecision>)

@Serializable
data class UsercentricsServiceConsentWrapper(val consents: List<UsercentricsServiceConsent>)
