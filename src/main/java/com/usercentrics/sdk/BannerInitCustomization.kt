package com.usercentrics.sdk

import kotlinx.serialization.Serializable

/**
 * Every field is nullable with a null default, so any subset can be supplied and a null means the
 * banner keeps the dashboard's value for that property.
 */
@Deprecated(
    message = "BannerInitCustomization is deprecated and will be removed in a future release. " +
        "Configure banner appearance via the Usercentrics dashboard instead."
)
/**
 * Serializable lets this be encoded and decoded with kotlinx.serialization; by default, fields
 * left at their null default are omitted when encoding, and absent keys decode back to null.
 */
@Serializable
data class BannerInitCustomization(
    /** Component padding - all properties can be set to the same or custom values */
    val paddingTop: Int? = null,
    val paddingBottom: Int? = null,
    val paddingStart: Int? = null,
    val paddingEnd: Int? = null,

    /** Line spacing multiplier */
    val lineSpacingMultiplier: Float? = null,

    /** Font sizes */
    val titleFontSize: Int? = null,
    val bodyFontSize: Int? = null,
    val linkFontSize: Int? = null,

    /** Whether title uses bold font weight */
    val titleFontBold: Boolean? = null,

    /** Header customization */
    val headerPaddingTop: Int? = null,
    val headerPaddingSides: Int? = null,
    val headerPaddingBetweenElements: Int? = null,

    /** Button border customization */
    val buttonBorderColor: String? = null,
    val buttonBorderWidth: Int? = null,

    /** Purpose list style */
    val purposeListStyle: PurposeListStyle? = null,

    /** Sticky header - header stays fixed while content scrolls */
    val stickyHeader: Boolean? = null,

    /** Hide the language switcher */
    val hideLanguageSwitcher: Boolean? = null,

    /** Button customization - controls height, horizontal padding, and spacing */
    val buttonHeightDp: Int? = null,
    val buttonHorizontalPaddingDp: Int? = null,
    val buttonSpacingDp: Int? = null,

    /** Whether links in the banner are underlined */
    val linkUnderline: Boolean? = null,

    /** Whether the close button is shown on the second layer */
    val showSecondLayerCloseButton: Boolean? = null,

    /** Font size for the tab buttons */
    val tabFontSize: Int? = null,

    /** Color for the active tab button */
    val tabActiveColor: String? = null,

    /** Background color for the deny all button */
    val denyAllButtonBackground: String? = null,

    /** Background color for the accept all button */
    val acceptAllButtonBackground: String? = null,

    /** Color for links in the banner */
    val linkColor: String? = null,
)
