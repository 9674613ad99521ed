/*
 * Turns a serializable header image description into the SDK's HeaderImageSettings. HIDDEN yields
 * Hidden whatever the URL; EXTENDED and CUSTOM need a non-blank URL, else null; the defaults make
 * an empty object convert to null.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.HeaderImageSettings
import com.usercentrics.sdk.UsercentricsImage
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class UnrealHeaderImageSettings constructor(
    @Contextual
    val imageType: UnrealHeaderImageType = UnrealHeaderImageType.UNDEFINED,
    val imageUrl: String? = null,
    @Contextual
    val alignment: UnrealSectionAlignment = UnrealSectionAlignment.UNDEFINED,
    val height: Float? = null,
) {
    fun toHeaderImageSettings(): HeaderImageSettings? {
        when {
            // Checked before the URL, so a hidden header needs no URL.
            imageType == UnrealHeaderImageType.HIDDEN -> return HeaderImageSettings.Hidden
            // A null, empty or whitespace-only URL yields null for every other image type.
            imageUrl.isNullOrBlank() -> return null
            else -> {
                // imageUrl is smart-cast to a non-null String here.
                return when (imageType) {
                    UnrealHeaderImageType.UNDEFINED -> null
                    UnrealHeaderImageType.EXTENDED -> HeaderImageSettings.ExtendedLogoSettings(usercentricsImage = UsercentricsImage.ImageUrl(imageUrl))
                    // Only CUSTOM carries alignment and height.
                    UnrealHeaderImageType.CUSTOM -> HeaderImageSettings.LogoSettings(
                        usercentricsImage = UsercentricsImage.ImageUrl(imageUrl),
                        alignment = alignment.toSectionAlignment(),
                        height = optionalValueOrNull(height)
                    )
                    // HIDDEN already returned above; this branch keeps the when exhaustive.
                    UnrealHeaderImageType.HIDDEN -> HeaderImageSettings.Hidden
                }
            }
        }
    }
}
