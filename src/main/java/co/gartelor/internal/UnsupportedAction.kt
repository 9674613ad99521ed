/*
 * Result naming an action type string that is not supported.
 */
package co.gartelor.internal

internal data class UnsupportedAction(
    val type: String,
) : BaseResult()
