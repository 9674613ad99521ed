/*
 * Content padding for a layer's four sides, each given in pixels, not dp.
 */
package com.usercentrics.sdk.ui.theme

import androidx.annotation.Px

data class LayerContentPadding(
    @Px val top: Int,
    @Px val bottom: Int,
    @Px val start: Int,
    @Px val end: Int
)
