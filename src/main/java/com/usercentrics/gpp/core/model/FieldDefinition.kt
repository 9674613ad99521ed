package com.usercentrics.gpp.core.model

/**
 * A field of a section's bit layout: an INT of `bits` bits, or an INT_ARRAY of `size` such values.
 */
data class FieldDefinition(
    val name: String,
    val type: FieldType,
    val bits: Int,
    val size: Int = 1,
    val defaultValue: Any
)

enum class FieldType {
    INT,
    INT_ARRAY
}
