/*
 * Decodes the remote init configuration with kotlinx.serialization, then maps it to the domain
 * RemoteInitConfig, renaming each short wire key.
 */
package io.adn.sdk.internal.data.dto

import io.adn.sdk.internal.domain.constants.DEFAULT_NEFTA_CLASS_NAMES
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to defaults: pte to true, eid and ptsu to null, ncn to
 * DEFAULT_NEFTA_CLASS_NAMES; de, sid, bte and tee have none, so decoding fails without them.
 */
@Serializable
internal data class RemoteInitConfigResponse(
    val de: Boolean,
    val sid: Int,
    val bte: Boolean,
    val eid: String? = null,
    val tee: Boolean,
    val pte: Boolean = true,
    val ptsu: String? = null,
    val ncn: List<String> = DEFAULT_NEFTA_CLASS_NAMES,
) {
    fun mapToRemoteInitConfig() = RemoteInitConfig(
        diagnosticEnabled = de,
        bootTimeEnabled = bte,
        tokenEncryptionEnabled = tee,
        sessionInactivityDurationSeconds = sid,
        extraInitDebug = eid,
        playableTrackingEnabled = pte,
        playableTrackingScriptUrl = ptsu,
        neftaClassNames = ncn,
    )
}
