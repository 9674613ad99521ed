package com.usercentrics.sdk.models.settings

import android.graphics.Typeface

/**
 * Font of the banner; the sizes are in sp, and a null size or multiplier keeps the base one.
 */
class PredefinedUICustomizationFont(
    val family: Typeface,
    val size: Int,
    val titleSize: Int? = null,
    val bodySize: Int? = null,
    val linkSize: Int? = null,
    val lineSpacingMultiplier: Float? = null
)
