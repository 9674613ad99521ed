package co.gartelor.link.api

/**
 * How a [LinkNotification] should be surfaced to the player — a presentation hint, not the old
 * backend category.
 */
enum class NotificationDisplay(val value: String) {
    POPUP("popup"),
    TRAY("tray");

    companion object {
        /**
         * Lenient lookup that never returns null: an unknown or missing value falls back to
         * [POPUP] instead of failing.
         */
        fun fromString(value: String?): NotificationDisplay {
            // A null value matches no entry, so it also resolves to POPUP.
            return entries.find { it.value == value } ?: POPUP
        }
    }
}
