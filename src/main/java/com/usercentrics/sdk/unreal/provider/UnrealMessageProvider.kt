package com.usercentrics.sdk.unreal.provider

/**
 * The engine's receiving side of the bridge's messages.
 */
interface UnrealMessageSender {
    fun sendUnrealMessage(receiver: String, content: String)
}

/**
 * Gives the native sender of the Unreal engine, or the sender a host sets in its place.
 */
class UnrealMessageProvider {
    fun provide(): UnrealMessageSender = sender ?: UnrealMessageSenderImpl()

    companion object {
        /** A host's receiver in place of the engine's native one; null for the native one. */
        @JvmStatic
        var sender: UnrealMessageSender? = null
    }
}
