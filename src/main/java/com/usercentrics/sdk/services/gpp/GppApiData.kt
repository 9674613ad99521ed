/*
 * Immutable data holder whose defaults give a hidden, loaded, not-ready state with an empty
 * string, no applicable sections and no parsed sections; copy() overrides single fields.
 */
package com.usercentrics.sdk.services.gpp

internal data class GppApiData(
    val cmpId: Int = CMP_ID,
    val cmpDisplayStatus: CmpDisplayStatus = CmpDisplayStatus.HIDDEN,
    val cmpStatus: CmpStatus = CmpStatus.LOADED,
    val signalStatus: SignalStatus = SignalStatus.NOT_READY,
    val supportedAPIs: Map<Int, String> = SUPPORTED_APIS,
    val applicableSections: List<Int> = emptyList(),
    val gppString: String = "",
    val parsedSections: Map<String, Map<String, Any>> = emptyMap()
) {
    companion object {
        const val CMP_ID = 5
        /**
         * Default for supportedAPIs, mapping integer keys to short names.
         */
        val SUPPORTED_APIS: Map<Int, String> = mapOf(
            7 to "usnat",
            13 to "usfl",
        )
    }
}
