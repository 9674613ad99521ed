package co.gartelor.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.info

/**
 * Requests the link configuration and reads values from the stored link settings.
 */
class AccessTokenProvider(
    private val config: PrefsStore,
    private val client: HttpClient2,
    private val logger: GartelorLogger,
    private val clientName: String,
    private val clientVersion: String,
) {
    /**
     * Requests the link configuration and, on success, updates the stored settings with it.
     */
    suspend fun linkConfigRequest(): Result<RemoteConfigResponse> {
        // Settings change only on success; a failure Result passes through untouched.
        return CoroutineBridge.runOnIo {
            config.requestLinkConfig(clientName, clientVersion)
        }.onSuccess { result ->
            client.updateSettings { settings -> settings.copy(linkingStrategy = result.linkingStrategy) }
            logger.info("GartelorLink.Network", "Linking strategy set to: ${result.linkingStrategy}")
        }
    }

    /**
     * Returns the stored version and endpoint joined by `/`.
     */
    suspend fun urlComponents(): String {
        val settings = client.readSettings()
        // For example, version "2" and endpoint "link" give "2/link"; no separator is trimmed or
        // deduplicated.
        return "${settings.version}/${settings.endpoint}"
    }

    /**
     * Reads the stored strategy; it makes no network request.
     */
    suspend fun linkResult() = client.readSettings().linkingStrategy
}
