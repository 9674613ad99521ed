/*
 * Layers caller-supplied banner init values onto an existing predefined UI customization by
 * constructing new objects instead of mutating the originals. The public mergeWith copies color,
 * logoUrl, cornerRadius and buttonAlignment unchanged, so init can never alter them. It takes each
 * remaining override from init when set and hands font fields to the private font merge. That
 * merge keeps family and base size and overrides only the title, body and link sizes and the line
 * spacing.
 */
package com.usercentrics.sdk.models.settings

import com.usercentrics.sdk.BannerInitCustomization

/**
 * Merges [BannerInitCustomization] into [PredefinedUICustomization].
 * Only non-null fields from init override the existing values.
 */
fun PredefinedUICustomization.mergeWith(init: BannerInitCustomization?): PredefinedUICustomization {
    // A null init returns this same instance rather than a copy, so the result is reference-equal
    // to the receiver in that case.
    if (init == null) return this
    // Example: if contentPaddingTop here is 8 and init.paddingTop is null, the result keeps 8. If
    // init.paddingTop is 0, the result gets 0, because the elvis operator skips only null and not
    // zero or false.
    return PredefinedUICustomization(
        color = this.color,
        font = this.font.mergeWith(init),
        logoUrl = this.logoUrl,
        cornerRadius = this.cornerRadius,
        buttonAlignment = this.buttonAlignment,
        contentPaddingTop = init.paddingTop ?: this.contentPaddingTop,
        contentPaddingBottom = init.paddingBottom ?: this.contentPaddingBottom,
        contentPaddingStart = init.paddingStart ?: this.contentPaddingStart,
        contentPaddingEnd = init.paddingEnd ?: this.contentPaddingEnd,
        purposeListStyle = init.purposeListStyle ?: this.purposeListStyle,
        buttonBorderColor = init.buttonBorderColor ?: this.buttonBorderColor,
        buttonBorderWidth = init.buttonBorderWidth ?: this.buttonBorderWidth,
        stickyHeader = init.stickyHeader ?: this.stickyHeader,
        hideLanguageSwitcher = init.hideLanguageSwitcher ?: this.hideLanguageSwitcher,
        buttonHeightDp = init.buttonHeightDp ?: this.buttonHeightDp,
        buttonHorizontalPaddingDp = init.buttonHorizontalPaddingDp ?: this.buttonHorizontalPaddingDp,
        buttonSpacingDp = init.buttonSpacingDp ?: this.buttonSpacingDp,
        linkUnderline = init.linkUnderline ?: this.linkUnderline,
        showSecondLayerCloseButton = init.showSecondLayerCloseButton ?: this.showSecondLayerCloseButton,
        tabFontSize = init.tabFontSize ?: this.tabFontSize,
        tabActiveColor = init.tabActiveColor ?: this.tabActiveColor,
        denyAllButtonBackground = init.denyAllButtonBackground ?: this.denyAllButtonBackground,
        acceptAllButtonBackground = init.acceptAllButtonBackground ?: this.acceptAllButtonBackground,
        linkColor = init.linkColor ?: this.linkColor,
        titleFontBold = init.titleFontBold ?: this.titleFontBold,
        headerPaddingTop = init.headerPaddingTop ?: this.headerPaddingTop,
        headerPaddingSides = init.headerPaddingSides ?: this.headerPaddingSides,
        headerPaddingBetweenElements = init.headerPaddingBetweenElements ?: this.headerPaddingBetweenElements
    )
}

/**
 * Private to this file and reached only from the public merge, after it has already returned on a
 * null init, so init is non-null here.
 */
private fun PredefinedUICustomizationFont.mergeWith(init: BannerInitCustomization): PredefinedUICustomizationFont {
    // Example: init.titleFontSize of 20 over a titleSize of 16 yields 20, while family and size
    // are always taken from this font.
    return PredefinedUICustomizationFont(
        family = this.family,
        size = this.size,
        titleSize = init.titleFontSize ?: this.titleSize,
        bodySize = init.bodyFontSize ?: this.bodySize,
        linkSize = init.linkFontSize ?: this.linkSize,
        lineSpacingMultiplier = init.lineSpacingMultiplier ?: this.lineSpacingMultiplier
    )
}
