package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status
import co.gartelor.link.api.isEquivalentTo

/**
 * Stores [newState] as [currentState] and emits status/screen-availability callbacks. Returns true when
 * [notifyLinked] is set and the status newly becomes [Status.Linked] — false when the status is unchanged,
 * when [notifyLinked] is false, or when already linked.
 */
@Suppress("LongMethod", "ReturnCount", "BooleanPropertySimplification")
internal suspend fun LinkManager.handleStatusChange(
    newState: ScreenState,
    newStatus: Status,
    notifyLinked: Boolean,
): Boolean {
    val oldStatus = currentState.status
    // The old status is read first because the comparison below needs it after the overwrite.
    currentState = newState
    val statusChanged = !oldStatus.isEquivalentTo(newStatus)

    if (statusChanged) {
        GartelorLink.invokeOnStatusChanged(newStatus)
    } else if (newStatus is Status.NotAvailable && oldStatus is Status.NotAvailable) {
        // Equivalent statuses may still differ in their raw reason.
        if (newStatus.rawReason != oldStatus.rawReason) {
            GartelorLink.invokeOnNotAvailableRawReasonChanged(newStatus)
        }
    }

    // Screen availability is emitted whenever its value changes, whether or not the status did.
    val newAvailability = newState.toAvailability()
    if (newAvailability != screenAvailability) {
        screenAvailability = newAvailability
        GartelorLink.invokeOnScreenAvailabilityChanged(newAvailability)
    }

    // Availability is emitted before these early returns, so unchanged statuses still report it.
    if (!statusChanged) return false
    if (newStatus !is Status.Linked) return false

    // Pending messages are checked on each transition into Linked, whether or not completion is
    // reported.
    if (notificationPoller.checkPendingMessages()) {
        notificationPoller.start()
    }

    val shouldComplete = notifyLinked && oldStatus !is Status.Linked
    if (shouldComplete) {
        val linkedAt = newStatus.linkedAt
        // While a web view exists, completion is held in pendingUrl instead of firing at
        // once.
        if (webViewManager.currentSession != null) {
            // A web view is still open: keep the value and report completion later.
            pendingUrl = linkedAt
        } else {
            GartelorLink.invokeOnLinkCompleted(linkedAt)
        }
    }
    return shouldComplete
}
