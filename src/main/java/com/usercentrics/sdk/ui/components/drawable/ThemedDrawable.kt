package com.usercentrics.sdk.ui.components.drawable

import android.content.Context
import android.graphics.drawable.Drawable
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.theme.UCThemeData

internal object ThemedDrawable {
    fun getLanguageIcon(context: Context): Drawable? = context.getDrawable(R.drawable.uc_ic_language)?.mutate()

    /** Tints the icon with the theme's primary color. */
    fun styleIcon(drawable: Drawable, theme: UCThemeData) = drawable.setTint(theme.colorPalette.primaryColor)
}
