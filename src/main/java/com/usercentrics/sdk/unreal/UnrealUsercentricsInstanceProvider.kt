package com.usercentrics.sdk.unreal

import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsSDK
import com.usercentrics.sdk.unreal.data.UnrealPredefinedUIResponse
import com.usercentrics.sdk.unreal.data.UnrealServiceConsent

interface IUnrealUsercentricsInstanceProvider {
    fun provide(): UsercentricsSDK
}

/**
 * The SDK that UsercentricsInternal initialized; throws NotReadyException before it is ready.
 */
internal class UnrealUsercentricsInstanceProvider : IUnrealUsercentricsInstanceProvider {
    override fun provide(): UsercentricsSDK = Usercentrics.getInstance()
}

/**
 * The banner's response for the engine: the interaction as its ordinal.
 */
internal fun UsercentricsConsentUserResponse.toUnrealPredefinedUIResponse() =
    UnrealPredefinedUIResponse(userInteraction.ordinal, consents.map { UnrealServiceConsent(it) }, controllerId)
