/*
 * Reads the cached init config, passes three checks (config present, tracking flag on, non-blank
 * script URL), then hands the URL to the script repository; any exception from that fetch becomes
 * a diagnostic failure event tagged with the URL.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository

/**
 * Fetches the playable tracking script from the URL in the cached init config.
 * Only downloads if [RemoteInitConfig.playableTrackingEnabled] is true.
 * Failures are reported to diagnostics but never thrown.
 */
internal class InitializePlayableTrackingScriptUseCase(
    private val remoteInitConfigRepository: RemoteInitConfigRepository,
    private val scriptRepository: RemoteJsScriptRepository,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * Returns quietly at the first failed check, so with no cached config nothing is fetched; the
     * value fetch returns is not used.
     */
    suspend operator fun invoke() {
        val cached = remoteInitConfigRepository.getCachedInitConfig() ?: return

        if (!cached.playableTrackingEnabled) {
            return
        }

        val url = cached.playableTrackingScriptUrl ?: return
        // Null and blank URLs such as "  " are both skipped, so neither fetch nor diagnostics sees
        // them.
        if (url.isBlank()) return

        runCatching {
            scriptRepository.fetch(url)
        }.onFailure { throwable ->
            reportError(DiagnosticEventBuilder.PlayableTrackingScriptDownload(url), throwable)
        }
    }

    /**
     * Converts the throwable with toAdException before passing it to the reporter.
     */
    private fun reportError(diagnosticEventBuilder: DiagnosticEventBuilder, throwable: Throwable) {
        diagnosticReporter.reportFailure(diagnosticEventBuilder, throwable.toAdException())
    }
}
