package com.usercentrics.sdk

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * What Usercentrics.initialize loads: a non-blank ruleSetId wins over settingsId. With
 * consentMediation each decision is applied to the mediated SDKs the settings name.
 */
@Serializable
class UsercentricsOptions(
    var settingsId: String = "",
    var ruleSetId: String = "",
    @Contextual
    var loggerLevel: UsercentricsLoggerLevel = UsercentricsLoggerLevel.NONE,
    var consentMediation: Boolean = false,
    @Suppress("DEPRECATION")
    var bannerInitCustomization: BannerInitCustomization? = null
)
