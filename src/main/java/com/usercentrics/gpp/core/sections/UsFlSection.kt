/*
 * Declares the US_FL field layout for the shared UsStateSection logic: an id, a short name and
 * field definitions, each with a name, a type, a number and a default. Construction sets every
 * default, and decode then fills a fresh instance from an encoded string.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * US_FL section
 */
class UsFlSection : UsStateSection() {
    override val sectionId: Int = 13
    override val sectionName: String = "usfl"
    
    /**
     * Unlike the UT and VA layouts, ProcessingNotice takes the place of SharingNotice and
     * KnownChildSensitiveDataConsents is a three-entry INT_ARRAY; each array default holds as many
     * zeros as its size.
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        FieldDefinition("Version", FieldType.INT, 6, defaultValue = 1),
        FieldDefinition("ProcessingNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SensitiveDataProcessing", FieldType.INT_ARRAY, 2, size = 8, defaultValue = List(8) { 0 }),
        FieldDefinition("KnownChildSensitiveDataConsents", FieldType.INT_ARRAY, 2, size = 3, defaultValue = List(3) { 0 }),
        FieldDefinition("AdditionalDataProcessingConsent", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaCoveredTransaction", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaOptOutOptionMode", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaServiceProviderMode", FieldType.INT, 2, defaultValue = 0)
    )

    /**
     * Kotlin runs this init after the property initializers above it, so initializeDefaults sees
     * the overridden definitions already set.
     */
    init {
        initializeDefaults()
    }

    companion object {
        /**
         * Decode a US_FL section from its encoded string
         */
        @Throws(GppDecodingError::class, GppFieldError::class)
        fun decode(encodedString: String): UsFlSection {
            // The new instance starts from the defaults set at construction before decodeWithGpc
            // reads the string.
            val section = UsFlSection()
            section.decodeWithGpc(encodedString)
            return section
        }
    }
}
