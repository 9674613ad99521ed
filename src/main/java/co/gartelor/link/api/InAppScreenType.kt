/*
 * Maps wire strings to in-app screen kinds; fromString gives null when no value matches exactly.
 */
package co.gartelor.link.api

enum class InAppScreenType(val value: String) {
    LINKING("linking"),
    REWARD_HUB("reward_hub"),
    OFFER("offer");

    companion object {
        fun fromString(value: String): InAppScreenType? {
            return entries.find { it.value == value }
        }
    }
}
