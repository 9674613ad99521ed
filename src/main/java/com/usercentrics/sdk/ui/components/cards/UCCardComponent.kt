package com.usercentrics.sdk.ui.components.cards

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.theme.UCColorPalette

/**
 * The presentation model of a card in the banner's lists.
 */
internal abstract class UCCardComponent

/**
 * A card: the layer's background with a rounded border in the palette's border color.
 */
internal fun getCardBackground(colorPalette: UCColorPalette, context: Context): Drawable = GradientDrawable().apply {
    setColor(colorPalette.layerBackgroundColor)
    setStroke(context.resources.getDimensionPixelSize(R.dimen.ucCardBorderWidth), colorPalette.tabsBorderColor)
    cornerRadius = context.resources.getDimension(R.dimen.ucCardCornerRadius)
}
