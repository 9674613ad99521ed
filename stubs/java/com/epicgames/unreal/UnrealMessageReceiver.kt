// Stand-in for the Unreal engine's receiving side of the consent SDK's bridge (the engine's native
// nativeSendMessage, a host that is not here): prints each message as "<receiver> <content>".
// A host sets it in the native sender's place: UnrealMessageProvider.setSender(UnrealMessageReceiver()).
package com.epicgames.unreal

import com.usercentrics.sdk.unreal.provider.UnrealMessageSender

class UnrealMessageReceiver : UnrealMessageSender {
    override fun sendUnrealMessage(receiver: String, content: String) = println("$receiver $content")
}
