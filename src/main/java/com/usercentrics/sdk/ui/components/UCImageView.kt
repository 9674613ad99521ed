package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image of the banner.
 */
class UCImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs)
