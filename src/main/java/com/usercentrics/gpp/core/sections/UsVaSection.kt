/*
 * Supplies the US_VA layout to the shared UsStateSection logic: an id, a short name and field
 * definitions, each with a name, a type, a number and a default. Construction sets every default;
 * decode fills a fresh instance from an encoded string.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * US_VA section
 */
class UsVaSection : UsStateSection() {
    override val sectionId: Int = 9
    override val sectionName: String = "usva"
    
    /**
     * This is the shortest of the three layouts: it has no ProcessingNotice or
     * SensitiveDataProcessingOptOutNotice, and KnownChildSensitiveDataConsents is a single INT.
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        FieldDefinition("Version", FieldType.INT, 6, defaultValue = 1),
        FieldDefinition("SharingNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SensitiveDataProcessing", FieldType.INT_ARRAY, 2, size = 8, defaultValue = List(8) { 0 }),
        FieldDefinition("KnownChildSensitiveDataConsents", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaCoveredTransaction", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaOptOutOptionMode", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaServiceProviderMode", FieldType.INT, 2, defaultValue = 0)
    )

    /**
     * This runs after the properties above are initialized, so initializeDefaults reads the
     * overridden definitions rather than unset ones.
     */
    init {
        initializeDefaults()
    }

    companion object {
        /**
         * Decode a US_VA section from its encoded string
         */
        @Throws(GppDecodingError::class, GppFieldError::class)
        fun decode(encodedString: String): UsVaSection {
            // @Throws declares both exceptions so that Java callers of decode must handle them.
            val section = UsVaSection()
            section.decodeWithGpc(encodedString)
            return section
        }
    }
}
