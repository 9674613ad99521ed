/*
 * Hands each receiver name and message text straight to a static JNI function, which the loaded
 * native library must provide.
 */
package com.usercentrics.sdk.unreal.provider

import kotlin.jvm.JvmStatic

internal class UnrealMessageSenderImpl: UnrealMessageSender {
    override fun sendUnrealMessage(receiver: String, content: String) {
        nativeSendMessage(receiver, content)
    }

    companion object {
        @JvmStatic
        private external fun nativeSendMessage(receiver: String, content: String)
    }
}
