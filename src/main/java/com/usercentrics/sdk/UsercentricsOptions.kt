package com.usercentrics.sdk

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel

/**
 * What Usercentrics.initialize loads: a non-blank ruleSetId wins over settingsId.
 */
class UsercentricsOptions(
    var settingsId: String = "",
    var ruleSetId: String = "",
    var loggerLevel: UsercentricsLoggerLevel = UsercentricsLoggerLevel.NONE,
    @Suppress("DEPRECATION")
    var bannerInitCustomization: BannerInitCustomization? = null
)
