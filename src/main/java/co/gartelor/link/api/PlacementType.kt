/*
 * Maps wire strings to placement kinds; fromString returns null unless a value matches exactly.
 */
package co.gartelor.link.api

enum class PlacementType(val value: String) {
    REWARD_HUB("reward_hub"),
    POPUP("popup"),
    BANNER("banner");

    companion object {
        fun fromString(value: String): PlacementType? {
            return entries.find { it.value == value }
        }
    }
}
