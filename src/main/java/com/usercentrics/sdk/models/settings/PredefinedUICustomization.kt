/*
 * Holds the resolved look of the predefined UI. Colour, font, logo and corner radius must be
 * given, and every other setting is optional. Because this is a plain class rather than a data
 * class, it compares by identity and has no copy function. Changes are therefore made by building
 * a new instance, as mergeWith does.
 */
package com.usercentrics.sdk.models.settings

import com.usercentrics.sdk.PurposeListStyle

/**
 * Only buttonAlignment and purposeListStyle default to non-null values, DEFAULT and BOXED. Every
 * other optional field defaults to null, meaning no value was supplied.
 */
class PredefinedUICustomization(
    val color: PredefinedUICustomizationColor,
    val font: PredefinedUICustomizationFont,
    val logoUrl: String?,
    val cornerRadius: Int,
    val buttonAlignment: ButtonAlignment = ButtonAlignment.DEFAULT,
    val contentPaddingTop: Int? = null,
    val contentPaddingBottom: Int? = null,
    val contentPaddingStart: Int? = null,
    val contentPaddingEnd: Int? = null,
    // Visual style for the purposes list; defaults to BOXED.
    val purposeListStyle: PurposeListStyle = PurposeListStyle.BOXED,
    val buttonBorderColor: String? = null,
    val buttonBorderWidth: Int? = null,
    val stickyHeader: Boolean? = null,
    val hideLanguageSwitcher: Boolean? = null,
    val buttonHeightDp: Int? = null,
    val buttonHorizontalPaddingDp: Int? = null,
    val buttonSpacingDp: Int? = null,
    val linkUnderline: Boolean? = null,
    val showSecondLayerCloseButton: Boolean? = null,
    val tabFontSize: Int? = null,
    val tabActiveColor: String? = null,
    val denyAllButtonBackground: String? = null,
    val acceptAllButtonBackground: String? = null,
    val linkColor: String? = null,
    val titleFontBold: Boolean? = null,
    // Header spacing/padding overrides.
    val headerPaddingTop: Int? = null,
    val headerPaddingSides: Int? = null,
    val headerPaddingBetweenElements: Int? = null,
)
