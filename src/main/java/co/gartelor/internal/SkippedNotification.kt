/*
 * A BaseRequest subtype that wraps a single BaseResult as its reason.
 */
package co.gartelor.internal

internal data class SkippedNotification(
    val reason: BaseResult,
) : BaseRequest() {
    override fun toString(): String = "Skipped(reason=$reason)"
}
