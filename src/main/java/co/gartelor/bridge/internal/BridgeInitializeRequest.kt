/*
 * Serializable initialization input: only integrationKey is required; the other Strings default to
 * null and notificationsPollingIntervalSec defaults to 30.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
data class BridgeInitializeRequest(
    val integrationKey: String,
    val gaid: String? = null,
    val asid: String? = null,
    val oaid: String? = null,
    val adid: String? = null,
    val afid: String? = null,
    val accountId: String? = null,
    val notificationsPollingIntervalSec: Int = 30,
)
