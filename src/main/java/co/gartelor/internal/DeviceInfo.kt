/*
 * Holds five nullable identifier strings and decides whether any usable one is present. Blank
 * values count as absent, and for gaid and oaid so does the all-zero value.
 */
package co.gartelor.internal

internal data class DeviceInfo(
    val gaid: String?,
    val asid: String?,
    val oaid: String?,
    val adid: String?,
    val afid: String?,
) {
    /**
     * Returns true only if all five are null or blank, counting ZERO_GAID as empty for gaid and
     * oaid; asid, adid and afid get no zero check.
     */
    fun isEmpty(): Boolean {
        val gaidEmpty = gaid.isNullOrBlank() || gaid == ZERO_GAID
        val oaidEmpty = oaid.isNullOrBlank() || oaid == ZERO_GAID
        val asidEmpty = asid.isNullOrBlank()
        val adidEmpty = adid.isNullOrBlank()
        val afidEmpty = afid.isNullOrBlank()

        return gaidEmpty && oaidEmpty && asidEmpty && adidEmpty && afidEmpty
    }

    override fun toString(): String =
        "DeviceIdentity(gaid=$gaid, asid=$asid, oaid=$oaid, adid=$adid, afid=$afid)"

    companion object {
        // All-zero ID, treated the same as a missing one
        const val ZERO_GAID = "00000000-0000-0000-0000-000000000000"
    }
}
