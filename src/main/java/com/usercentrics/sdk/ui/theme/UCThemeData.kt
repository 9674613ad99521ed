/*
 * Builds one immutable theme value from a predefined UI customization and optional general style
 * settings. Raw color strings are parsed with Color.parseColor, and a bad string becomes null
 * instead of an exception. Nullable flags get fixed defaults. Palette, fonts, toggle and button
 * sub-themes are handed off to their own factory methods.
 */
package com.usercentrics.sdk.ui.theme

import android.graphics.Color
import com.usercentrics.sdk.GeneralStyleSettings
import com.usercentrics.sdk.PurposeListStyle
import com.usercentrics.sdk.models.settings.PredefinedUICustomization

/**
 * Nullable fields keep null when the customization gives no value for them. Boolean flags default
 * to false, except titleFontBold, which defaults to true.
 */
data class UCThemeData(
    val colorPalette: UCColorPalette,
    val fonts: UCFontTheme,
    val toggleTheme: UCToggleTheme?,
    val buttonTheme: UCButtonTheme,
    val bannerCornerRadius: Int,
    val contentPadding: LayerContentPadding? = null,
    val purposeListStyle: PurposeListStyle = PurposeListStyle.BOXED,
    val buttonBorder: ButtonBorderTheme? = null,
    val stickyHeader: Boolean = false,
    val hideLanguageSwitcher: Boolean = false,
    val buttonHeightDp: Int? = null,
    val buttonHorizontalPaddingDp: Int? = null,
    val buttonSpacingDp: Int? = null,
    val linkUnderline: Boolean = false,
    val showSecondLayerCloseButton: Boolean? = null,
    val tabActiveColor: Int? = null,
    val tabFontSize: Float? = null,
    val denyAllButtonBackground: Int? = null,
    val acceptAllButtonBackground: Int? = null,
    val titleFontBold: Boolean = true,
    val headerPaddingTop: Int? = null,
    val headerPaddingSides: Int? = null,
    val headerPaddingBetweenElements: Int? = null
) {

    companion object {

        /**
         * Each color string is parsed on its own, so one bad value drops only that setting and
         * never aborts the build. The parsed link color is passed into the palette factory rather
         * than stored as a separate field.
         */
        fun createFrom(
            customization: PredefinedUICustomization,
            generalStyleSettings: GeneralStyleSettings?
        ): UCThemeData {
            // Padding is only set when at least one side is given; missing sides become 0
            val contentPadding = if (
                customization.contentPaddingTop != null ||
                customization.contentPaddingBottom != null ||
                customization.contentPaddingStart != null ||
                customization.contentPaddingEnd != null
            ) {
                // Arguments go in the order top, bottom, start, end. For example, if only a top of
                // 8 is given, the result is padding (8, 0, 0, 0).
                LayerContentPadding(
                    customization.contentPaddingTop ?: 0,
                    customization.contentPaddingBottom ?: 0,
                    customization.contentPaddingStart ?: 0,
                    customization.contentPaddingEnd ?: 0
                )
            } else {
                null
            }

            // A border is built only when a color string is present. Width falls back to 1 when
            // unset. If parseColor throws on an invalid string, runCatching turns the whole border
            // into null, even when a width was given.
            val buttonBorder = customization.buttonBorderColor?.let { rawColor ->
                runCatching {
                    ButtonBorderTheme(
                        Color.parseColor(rawColor),
                        customization.buttonBorderWidth ?: 1
                    )
                }.getOrNull()
            }

            // Unset or unparseable tab colors yield null, leaving the field at its "not
            // customized" value.
            val tabActiveColor = customization.tabActiveColor?.let {
                runCatching { Color.parseColor(it) }.getOrNull()
            }
            // The deny-all and accept-all backgrounds follow the same parse-or-null rule, each on
            // its own.
            val denyAllButtonBackground = customization.denyAllButtonBackground?.let {
                runCatching { Color.parseColor(it) }.getOrNull()
            }
            val acceptAllButtonBackground = customization.acceptAllButtonBackground?.let {
                runCatching { Color.parseColor(it) }.getOrNull()
            }

            // Optional link color override; null when unset or invalid.
            val linkColor = customization.linkColor?.let {
                runCatching { Color.parseColor(it) }.getOrNull()
            }

            // The customization's color block feeds both the toggle and button sub-themes. The
            // toggle theme may come back null, which its nullable type allows. The tab font size
            // is widened to Float here. Flags with no value get false, or true for the title bold
            // flag.
            return UCThemeData(
                colorPalette = UCColorPalette.createFrom(customization.color, generalStyleSettings, linkColor),
                fonts = UCFontTheme.create(customization.font, generalStyleSettings?.font),
                toggleTheme = UCToggleTheme.create(
                    customization.color.toggles,
                    generalStyleSettings?.toggleStyleSettings
                ),
                buttonTheme = UCButtonTheme.createFrom(customization.color),
                bannerCornerRadius = customization.cornerRadius,
                contentPadding = contentPadding,
                purposeListStyle = customization.purposeListStyle,
                buttonBorder = buttonBorder,
                stickyHeader = customization.stickyHeader ?: false,
                hideLanguageSwitcher = customization.hideLanguageSwitcher ?: false,
                buttonHeightDp = customization.buttonHeightDp,
                buttonHorizontalPaddingDp = customization.buttonHorizontalPaddingDp,
                buttonSpacingDp = customization.buttonSpacingDp,
                linkUnderline = customization.linkUnderline ?: false,
                showSecondLayerCloseButton = customization.showSecondLayerCloseButton,
                tabActiveColor = tabActiveColor,
                tabFontSize = customization.tabFontSize?.toFloat(),
                denyAllButtonBackground = denyAllButtonBackground,
                acceptAllButtonBackground = acceptAllButtonBackground,
                titleFontBold = customization.titleFontBold ?: true,
                headerPaddingTop = customization.headerPaddingTop,
                headerPaddingSides = customization.headerPaddingSides,
                headerPaddingBetweenElements = customization.headerPaddingBetweenElements
            )
        }
    }
}
