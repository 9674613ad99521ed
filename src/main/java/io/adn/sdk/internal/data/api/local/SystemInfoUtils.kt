package io.adn.sdk.internal.data.api.local

/** Directories of /sys/devices/system/cpu that stand for one core. */
internal val CPU_DIR_REGEX = Regex("cpu[0-9]+")

/**
 * Splits a PLMN ("MCC" + "MNC", e.g. 310260) into its country and network codes; null when it
 * is not 5 or 6 digits.
 */
internal fun parsePlmnMccMnc(plmn: String): Pair<Int?, Int?>? {
    if (plmn.length !in 5..6 || !plmn.all(Char::isDigit)) return null
    return plmn.substring(0, 3).toIntOrNull() to plmn.substring(3).toIntOrNull()
}
