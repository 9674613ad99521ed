package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult

/**
 * State of a screen that has been closed with the given result.
 */
internal data class ClosedScreenResult(val result: InAppScreenResult) : RecreateState {
    /**
     * Short form for logs that names only the result.
     */
    override fun toString(): String = "Closed(result=$result)"
}
