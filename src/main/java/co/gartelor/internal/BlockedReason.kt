/*
 * A serializable message naming why something is blocked; a missing reason decodes as "unknown".
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BlockedReason(
    val reason: String = "unknown",
) : BaseMessage() {
    override fun toString(): String = "Blocked(reason=$reason)"
}
