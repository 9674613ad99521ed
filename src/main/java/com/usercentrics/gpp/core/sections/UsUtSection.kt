/*
 * Gives the shared UsStateSection logic the US_UT layout: an id, a short name and field
 * definitions, each with a name, a type, a number and a default. A new instance holds every
 * default, and decode fills a fresh one from an encoded string.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * US_UT section
 */
class UsUtSection : UsStateSection() {
    override val sectionId: Int = 11
    override val sectionName: String = "usut"
    
    /**
     * Of the three layouts here, only this one carries SensitiveDataProcessingOptOutNotice;
     * KnownChildSensitiveDataConsents is a single INT, while SensitiveDataProcessing keeps an
     * eight-zero default.
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        FieldDefinition("Version", FieldType.INT, 6, defaultValue = 1),
        FieldDefinition("SharingNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SensitiveDataProcessingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SensitiveDataProcessing", FieldType.INT_ARRAY, 2, size = 8, defaultValue = List(8) { 0 }),
        FieldDefinition("KnownChildSensitiveDataConsents", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaCoveredTransaction", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaOptOutOptionMode", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaServiceProviderMode", FieldType.INT, 2, defaultValue = 0)
    )

    /**
     * This block sits after the property initializers, which Kotlin runs in textual order, so the
     * definitions are set before initializeDefaults reads them.
     */
    init {
        initializeDefaults()
    }

    companion object {
        /**
         * Decode a US_UT section from its encoded string
         */
        @Throws(GppDecodingError::class, GppFieldError::class)
        fun decode(encodedString: String): UsUtSection {
            // Every default is already in place, so decodeWithGpc works on a fully initialized
            // section.
            val section = UsUtSection()
            section.decodeWithGpc(encodedString)
            return section
        }
    }
}
