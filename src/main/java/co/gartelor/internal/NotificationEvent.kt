/*
 * Wraps a LinkNotification as a request whose equality and hash depend only on the wrapped value.
 */
package co.gartelor.internal

import co.gartelor.link.api.LinkNotification

class NotificationEvent(val value: LinkNotification) : BaseRequest() {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is NotificationEvent) return false
      if (this.value != other.value) return false
      return true
    }
    override fun hashCode(): Int = this.value.hashCode()
    /**
     * Prints as Notification(value=...) rather than with the class name.
     */
    override fun toString(): String = "Notification(value=$value)"
  }
