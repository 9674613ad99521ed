package io.adn.sdk.internal.ui.nativead.state

/** [data]: what the image loader reads (the cached file, else the URL). */
internal data class NativeAdImageUiState(val uuid: String, val url: String, val data: Any?)
