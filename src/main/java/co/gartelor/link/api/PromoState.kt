/*
 * Maps wire strings to promo states; fromString returns null for unmatched input.
 */
package co.gartelor.link.api

enum class PromoState(val value: String) {
    ELIGIBLE("eligible"),
    LINKED("linked"),
    HIDDEN("hidden");

    companion object {
        fun fromString(value: String): PromoState? {
            return entries.find { it.value == value }
        }
    }
}
