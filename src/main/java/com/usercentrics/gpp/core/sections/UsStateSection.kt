/*
 * Holds a US section's field values by name and converts them to and from the GPP section string.
 * setFieldValue checks a value against its field's definition before storing it. encode joins each
 * field's bits in definition order and base64url-encodes them through BitString, adding the GPC
 * subsection only when gpcPresent is set. decodeWithGpc reads the same layout back. Values are an
 * Int for an INT field and a List of Int for an INT_ARRAY field.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.BitString
import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * A US state section of the GPP string: the core fields in the order and widths of
 * coreFieldDefinitions, then, when present, a "." and the GPC subsection (type 1 in 2 bits, the
 * GPC flag in 1). Subclasses call initializeDefaults once their definitions are set.
 */
abstract class UsStateSection {
    abstract val sectionId: Int
    abstract val sectionName: String
    abstract val coreFieldDefinitions: List<FieldDefinition>

    /**
     * Empty until initializeDefaults runs; after that it holds one entry for every defined field.
     */
    private val values = HashMap<String, Any>()
    private var gpc = false
    private var gpcPresent = false

    @JvmName("sectionIdValue")
    fun getSectionId(): Int = sectionId

    @JvmName("sectionNameValue")
    fun getSectionName(): String = sectionName

    protected fun initializeDefaults() {
        // Resets every field and clears both GPC flags, so it also serves to reset a section that
        // was already used.
        coreFieldDefinitions.forEach { values[it.name] = it.defaultValue }
        gpc = false
        gpcPresent = false
    }

    fun getFieldValue(name: String): Any? = values[name]

    @Throws(GppFieldError::class)
    fun setFieldValue(name: String, value: Any) {
        val field = coreFieldDefinitions.firstOrNull { it.name == name } ?: throw GppFieldError("$sectionName has no field $name")
        // An INT value is wrapped as a one-item list. A non-list value for an array field becomes
        // an empty list, which then fails the size check. For example, a 2-bit field accepts 0 to
        // 3, and 4 is rejected because 1 shl 2 is 4.
        val items = if (field.type == FieldType.INT) listOf(value) else value as? List<*> ?: emptyList<Any>()
        if (items.size != field.size || items.any { it !is Int || it < 0 || it >= 1 shl field.bits }) {
            throw GppFieldError("$value doesn't fit $sectionName.$name")
        }
        values[name] = value
    }

    fun getGpc(): Boolean = gpc

    fun setGpc(value: Boolean, present: Boolean) {
        gpc = value
        gpcPresent = present
    }

    fun encode(): String {
        val core = coreFieldDefinitions.joinToString("") { field ->
            val value = values.getValue(field.name)
            if (field.type == FieldType.INT) BitString.int(value as Int, field.bits)
            else (value as List<*>).joinToString("") { BitString.int(it as Int, field.bits) }
        }
        // For example, gpc true gives the bits "011", which BitString pads to "011000000000" and
        // writes as "YA"; false gives "QA". The result is the core string, ".", then those two
        // characters.
        return BitString.encode(core) + if (gpcPresent) "." + BitString.encode("01" + if (gpc) "1" else "0") else ""
    }

    @Throws(GppDecodingError::class)
    fun decodeWithGpc(encodedString: String) {
        // The text after the first "." is the GPC subsection; any further parts are ignored.
        val parts = encodedString.split('.')
        val bits = BitString.decode(parts[0])
        val length = coreFieldDefinitions.sumOf { it.bits * it.size }
        // Longer input is accepted, and the trailing padding bits are never read.
        if (bits.length < length) throw GppDecodingError("$sectionName needs $length bits, $encodedString has ${bits.length}")
        var position = 0
        // Reads width bits from position, most significant bit first, and moves position past
        // them.
        fun read(width: Int) = bits.substring(position, position + width).toInt(2).also { position += width }
        for (field in coreFieldDefinitions) {
            values[field.name] = if (field.type == FieldType.INT) read(field.bits) else List(field.size) { read(field.bits) }
        }
        val subsection = parts.getOrNull(1)?.let { BitString.decode(it) }
        // The subsection counts only when its first two bits are "01"; its third bit is then the
        // GPC flag.
        gpcPresent = subsection != null && subsection.startsWith("01")
        gpc = gpcPresent && subsection!![2] == '1'
    }
}
