/*
 * Border colour and width for a button; the width is in dp, not pixels.
 */
package com.usercentrics.sdk.ui.theme

import androidx.annotation.ColorInt

data class ButtonBorderTheme(
    @ColorInt val color: Int,
    val widthInDp: Int
)
