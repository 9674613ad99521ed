/*
 * Holds a notification list so that invoking it later hands that list to
 * GartelorLink.onNotifications.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.LinkNotification

internal class NotificationsCallback(
    private val notifications: List<LinkNotification>,
) : () -> Unit by {
    GartelorLink.onNotifications(notifications)
}
