package io.adn.sdk.internal.ui.common.model

/** Where a tap landed, in pixels of the tapped view. */
internal data class ClickPosition(val x: Int, val y: Int)
