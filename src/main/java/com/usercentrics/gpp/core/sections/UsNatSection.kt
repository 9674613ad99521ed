/*
 * Gives UsStateSection the layout of the US national section: id 7, name "usnat", and the fields
 * that encode and decodeWithGpc walk in order. The fields add up to 70 bits. BitString pads them
 * to 72 bits, and 72 bits are written as 12 base64url characters. Version defaults to 2; every
 * other value defaults to 0 or to a list of zeros.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * US national section (USNAT, version 2): 6 + 6×2 + 3×2 + 16×2 + 3×2 + 4×2 = 70 bits.
 */
class UsNatSection : UsStateSection() {
    override val sectionId: Int = 7
    override val sectionName: String = "usnat"

    /**
     * The list order is the bit order, so moving a field changes every string. The two arrays hold
     * 16 and 3 two-bit values. Their defaults are lists of exactly that size, so setFieldValue's
     * size check and encode treat them as arrays.
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        FieldDefinition("Version", FieldType.INT, 6, defaultValue = 2),
        FieldDefinition("SharingNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SharingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SensitiveDataProcessingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SensitiveDataLimitUseNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SharingOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SensitiveDataProcessing", FieldType.INT_ARRAY, 2, size = 16, defaultValue = List(16) { 0 }),
        FieldDefinition("KnownChildSensitiveDataConsents", FieldType.INT_ARRAY, 2, size = 3, defaultValue = List(3) { 0 }),
        FieldDefinition("PersonalDataConsents", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaCoveredTransaction", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaOptOutOptionMode", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaServiceProviderMode", FieldType.INT, 2, defaultValue = 0)
    )

    /**
     * This runs after the property initializers above, so the definitions exist when the defaults
     * are copied. It is called from the subclass because the base class's init would still see
     * coreFieldDefinitions unset.
     */
    init {
        initializeDefaults()
    }

    companion object {
        /**
         * Builds a section with its defaults, then overwrites them from the string. It throws
         * GppDecodingError for a character that is not base64url or for fewer than 70 bits.
         */
        @Throws(GppDecodingError::class)
        fun decode(encodedString: String): UsNatSection = UsNatSection().apply { decodeWithGpc(encodedString) }
    }
}
