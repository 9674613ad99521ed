/*
 * Models how an in-app screen ended: two singletons with readable toString names, or a failure
 * carrying a reason.
 */
package co.gartelor.link.api

sealed class InAppScreenResult {
    object Completed : InAppScreenResult() {
        override fun toString(): String = "Completed"
    }
    object Cancelled : InAppScreenResult() {
        override fun toString(): String = "Cancelled"
    }
    data class Failed(val reason: String) : InAppScreenResult()
}
