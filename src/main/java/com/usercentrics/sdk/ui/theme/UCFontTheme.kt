package com.usercentrics.sdk.ui.theme

import android.graphics.Typeface
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationFont

/**
 * Typeface and sizes (sp) of the banner's texts; a font from the general style settings wins.
 */
data class UCFontTheme(
    val font: Typeface,
    val sizeTitle: Float,
    val sizeBody: Float,
    val lineSpacingMultiplier: Float
) {
    companion object {
        private const val TITLE_SIZE_STEP = 4

        fun create(font: PredefinedUICustomizationFont, generalFont: Typeface?) = UCFontTheme(
            font = generalFont ?: font.family,
            sizeTitle = (font.titleSize ?: (font.size + TITLE_SIZE_STEP)).toFloat(),
            sizeBody = (font.bodySize ?: font.size).toFloat(),
            lineSpacingMultiplier = font.lineSpacingMultiplier ?: 1f
        )
    }
}
