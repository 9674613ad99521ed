package com.usercentrics.sdk

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.Serializable

/**
 * The SDK's events: each decision gives onConsentUpdated listeners the new consents and strings,
 * and, with consent mediation on, onConsentMediation listeners what was applied to which SDK.
 */
object UsercentricsEvent {
    val updatedConsentEvent = UsercentricsEventHandler<UpdatedConsentPayload>()
    val mediationConsentEvent = UsercentricsEventHandler<MediationResultPayload>()

    fun onConsentUpdated(callback: (UpdatedConsentPayload) -> Unit) = updatedConsentEvent.subscribe(callback)

    fun onConsentMediation(callback: (MediationResultPayload) -> Unit) = mediationConsentEvent.subscribe(callback)
}

/**
 * tearDown removes every listener.
 */
class UsercentricsEventHandler<T> {
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    fun subscribe(callback: (T) -> Unit) {
        listeners += callback
    }

    internal fun emit(value: T) = listeners.forEach { it(value) }

    fun tearDown() = listeners.clear()
}

data class UpdatedConsentPayload(
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String,
    val tcString: String?,
    val uspString: String?,
    val acString: String?
)

/**
 * mediated is false when the SDK named by the settings is not in the app or refused the consent.
 */
@Serializable
data class MediationResultPayload(val applied: List<ConsentApplied>)

@Serializable
data class ConsentApplied(
    val name: String,
    val templateId: String,
    val consent: Boolean,
    val mediated: Boolean
)
