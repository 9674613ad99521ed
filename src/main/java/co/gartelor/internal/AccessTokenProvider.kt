package co.gartelor.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.info

/**
 * Requests the link configuration and reads values from the stored link settings.
 */
internal class AccessTokenProvider(
    val client: HttpClient,
    private val config: PrefsStore,
    private val logger: GartelorLogger,
    val integrationKey: String,
    val bundleId: String,
) {
    /**
     * Requests the link configuration and, on success, updates the stored settings with it.
     */
    suspend fun linkConfigRequest(): Result<RemoteConfigResponse> {
        // Settings change only on success; a failure Result passes through untouched.
        return CoroutineBridge.runOnIo {
            LinkConfigRequest(this)()
        }.onSuccess { result ->
            config.updateSettings(StatusCopier(result))
            logger.info("GartelorLink.Network", "Linking strategy set to: ${result.linkingStrategy}")
        }
    }

    /**
     * Returns the stored endpoints base URL and API version joined by `/`.
     */
    suspend fun urlComponents(): String {
        val settings = config.getSettings()
        // For example, base "https://host/api" and version "v1" give "https://host/api/v1"; no
        // separator is trimmed or deduplicated.
        return "${settings.endpointsBaseUrl}/${settings.apiVersion}"
    }

    /**
     * Reads the stored strategy; it makes no network request.
     */
    suspend fun linkResult() = config.getSettings().linkingStrategy
}
