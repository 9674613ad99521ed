/*
 * Defines the closed set of tracking events, each tied to one fixed event name string; variants
 * that carry data add the promo state or notification ids the event refers to.
 */
package co.gartelor.link.api

sealed class TrackingEventType(val type: String) {
    data object PopupShow : TrackingEventType("link_popup_show")

    data object PopupCtaClick : TrackingEventType("link_popup_cta_click")

    data object PopupDismiss : TrackingEventType("link_popup_dismiss")

    /**
     * PromoLoad holds its state as a plain String, while PromoClick below holds a PromoState
     * value.
     */
    data class PromoLoad(val state: String) : TrackingEventType("link_promo_load")

    data class PromoClick(val state: PromoState) : TrackingEventType("link_promo_click")

    data class NotificationsShow(val notificationIds: List<String>) :
        TrackingEventType("link_notifications_show")

    data class NotificationsReceive(val notificationIds: List<String>) :
        TrackingEventType("link_notifications_receive")

    data class NotificationClick(val notificationId: String) :
        TrackingEventType("link_notification_click")
}
