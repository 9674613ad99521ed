/*
 * Carries one notification's text, timestamp, display hint and optional icon URL. The deprecated
 * constructor and getters map the older message and type names onto body and display, so old and
 * new callers share the same stored fields.
 */
package co.gartelor.link.api

data class LinkNotification(
    val id: String,
    val title: String,
    val body: String,
    val timestamp: String,
    /**
     * Presentation hint for how the game should surface this notification
     * ([NotificationDisplay.POPUP] or [NotificationDisplay.TRAY]). See
     * [NotificationDisplay.fromString] for the no-throw fallback applied to unknown values.
     */
    val display: NotificationDisplay,
    val iconUrl: String? = null
) {
    @Deprecated(
        message = "message is now body, and type is now display - display carries a presentation hint (popup or tray), not the old backend category, and an unrecognised value resolves to POPUP rather than being rejected.",
        replaceWith = ReplaceWith("LinkNotification(id, title, message, timestamp, NotificationDisplay.fromString(type))")
    )
    /**
     * Any type string that matches neither display value becomes POPUP through fromString. iconUrl
     * is always null on this path.
     */
    constructor(
        id: String,
        title: String,
        message: String,
        timestamp: String,
        type: String
    ) : this(id, title, message, timestamp, NotificationDisplay.fromString(type), null)

    @Deprecated(
        message = "Renamed to body",
        replaceWith = ReplaceWith("body")
    )
    val message: String get() = body

    @Deprecated(
        message = "Replaced by display, which carries a presentation hint (popup or tray) rather than the old backend category.",
        replaceWith = ReplaceWith("display.value")
    )
    /**
     * Returns the display's wire string, so an unrecognised type passed to the old constructor
     * reads back as "popup".
     */
    val type: String get() = display.value
}
