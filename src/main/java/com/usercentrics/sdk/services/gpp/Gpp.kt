package com.usercentrics.sdk.services.gpp

import android.content.SharedPreferences
import com.usercentrics.gpp.core.BitString
import com.usercentrics.gpp.core.IABGPPKeys
import com.usercentrics.gpp.core.sections.UsFlSection
import com.usercentrics.gpp.core.sections.UsNatSection
import com.usercentrics.gpp.core.sections.UsStateSection

/**
 * The GPP sections, kept in the device's IAB storage keys (IABGPP_*): the header with the GPP
 * string and the section ids ("_"-joined), and each section's string. Stored sections are read
 * back when the store is made; one that doesn't decode is left out.
 */
class Gpp(private val storage: SharedPreferences) {
    private val sections = sortedMapOf<Int, UsStateSection>()

    init {
        storage.getString(IABGPPKeys.GPP_SID.key, null).orEmpty().split('_').mapNotNull { it.toIntOrNull() }
            .filter { it in IABGPPKeys.KNOWN_SECTION_IDS }
            .forEach { id ->
                val encoded = storage.getString(IABGPPKeys.sectionStringKey(id), null) ?: return@forEach
                runCatching { if (id == 13) UsFlSection.decode(encoded) else UsNatSection.decode(encoded) }
                    .onSuccess { sections[id] = it }
            }
    }

    fun getApplicableSections(): List<Int> = sections.keys.toList()

    fun getGppModel(): GppModel? = if (sections.isEmpty()) null else GppModel(sections)

    fun createUsNatSection(): UsStateSection = UsNatSection().also { sections[it.sectionId] = it }

    fun createUsFlSection(): UsStateSection = UsFlSection().also { sections[it.sectionId] = it }

    /**
     * The header (type 3, version 1, the section ids as Fibonacci-coded offsets) and each section,
     * joined by "~".
     */
    private fun getGppString(): String {
        var previous = 0
        val ids = sections.keys.joinToString("") { id -> "0" + BitString.fibonacci(id - previous).also { previous = id } }
        val header = BitString.int(3, 6) + BitString.int(1, 6) + BitString.int(sections.size, 12) + ids
        return (listOf(BitString.encode(header)) + sections.values.map { it.encode() }).joinToString("~")
    }

    fun save() {
        val editor = storage.edit()
        IABGPPKeys.KNOWN_SECTION_IDS.forEach { editor.remove(IABGPPKeys.sectionStringKey(it)) }
        val ids = sections.keys.joinToString("_")
        editor.putString(IABGPPKeys.HDR_VERSION.key, IABGPPKeys.GPP_VERSION)
            .putString(IABGPPKeys.HDR_GPP_STRING.key, getGppString())
            .putString(IABGPPKeys.HDR_SECTIONS.key, ids)
            .putString(IABGPPKeys.GPP_SID.key, ids)
        sections.forEach { (id, section) -> editor.putString(IABGPPKeys.sectionStringKey(id), section.encode()) }
        editor.apply()
    }

    fun clear() {
        sections.clear()
        val editor = storage.edit()
        IABGPPKeys.values().forEach { editor.remove(it.key) }
        IABGPPKeys.KNOWN_SECTION_IDS.forEach { editor.remove(IABGPPKeys.sectionStringKey(it)) }
        editor.apply()
    }
}

class GppModel internal constructor(private val sections: Map<Int, UsStateSection>) {
    fun getSectionIds(): List<Int> = sections.keys.toList()

    fun getSection(sectionId: Int): Any? = sections[sectionId]
}
