/*
 * Builds the key names for stored IAB GPP values, all sharing one prefix, plus per-section string
 * keys built from a numeric section id.
 */
package com.usercentrics.gpp.core

private const val GPP_PREFIX: String = "IABGPP_"

internal enum class IABGPPKeys(val key: String) {
    HDR_VERSION("${GPP_PREFIX}HDR_Version"),
    HDR_GPP_STRING("${GPP_PREFIX}HDR_GppString"),
    HDR_SECTIONS("${GPP_PREFIX}HDR_Sections"),
    GPP_SID("${GPP_PREFIX}GppSID");

    companion object {
        const val GPP_VERSION: String = "1.1"

        /**
         * For section id 7 this yields "IABGPP_7_String".
         */
        fun sectionStringKey(sectionId: Int): String = "${GPP_PREFIX}${sectionId}_String"

        // GPP section ids handled by the SDK
        val KNOWN_SECTION_IDS: List<Int> = listOf(
            7,
            13,
        )
    }
}
