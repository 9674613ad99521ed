/*
 * Serializable layout choice that maps onto the SDK's UsercentricsLayout; the two popup values
 * share one Popup type and differ only by PopupPosition.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.PopupPosition
import com.usercentrics.sdk.UsercentricsLayout
import kotlinx.serialization.Serializable

@Serializable
enum class UnrealUsercentricsLayout {
    UNDEFINED,
    FULL,
    SHEET,
    POPUP_BOTTOM,
    POPUP_CENTER;

    fun toUsercentricsLayout(): UsercentricsLayout? = when(this) {
        // UNDEFINED is the only value that maps to null.
        UNDEFINED -> null
        FULL -> UsercentricsLayout.Full
        SHEET -> UsercentricsLayout.Sheet
        POPUP_CENTER -> UsercentricsLayout.Popup(PopupPosition.CENTER)
        POPUP_BOTTOM -> UsercentricsLayout.Popup(PopupPosition.BOTTOM)
    }
}
