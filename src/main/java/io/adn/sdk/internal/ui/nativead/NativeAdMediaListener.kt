package io.adn.sdk.internal.ui.nativead

internal interface NativeAdMediaListener {
    fun onMediaDisplayed()
}
