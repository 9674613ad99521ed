/*
 * Holds nullable display texts for a consent-or-pay first layer, decoded through
 * kotlinx.serialization.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so the generated serializer treats each key as optional, and a
 * missing key decodes to null.
 */
@Serializable
data class ConsentOrPayFirstLayerSettings(
    val headerTitle: String? = null,
    val optinBannerTitle: String? = null,
    val optinBannerMessage: String? = null,
    val rejectAndSubscribeTitle: String? = null,
    val rejectAndSubscribeBannerMessage: String? = null,
    val pricingText: String? = null,
    val subscriberLoginMessage: String? = null,
    val subscriberLoginHyperlinkText: String? = null,
)
