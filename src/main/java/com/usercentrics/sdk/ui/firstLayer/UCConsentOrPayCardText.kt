/*
 * Holds the optional title, message and price texts for one consent-or-pay card.
 */
package com.usercentrics.sdk.ui.firstLayer

data class UCConsentOrPayCardText(
    val title: String?,
    val message: String?,
    val price: String? = null,
)
