/*
 * Wraps a list of service consents in one object so kotlinx.serialization can encode and decode
 * them together.
 */
package com.usercentrics.sdk.unreal.data

import kotlinx.serialization.Serializable

@Serializable
data class UnrealConsents(val consents: List<UnrealServiceConsent>)
