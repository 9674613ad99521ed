package com.usercentrics.sdk.ui.components.cards

/**
 * Presentation model for the exempt action card.
 *
 * @param title card title
 * @param description card description
 * @param initialOptedOut whether the card starts in the opted-out state
 * @param onToggleAll invoked with the new opted-out state each time the button is pressed
 */
internal class UCExemptActionPM(
    val title: String,
    val description: String,
    val initialOptedOut: Boolean,
    val onToggleAll: (Boolean) -> Unit
) : UCCardComponent()
