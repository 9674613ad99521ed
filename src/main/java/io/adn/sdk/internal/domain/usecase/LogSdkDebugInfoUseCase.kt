package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.domain.repository.SdkSessionRepository

/**
 * The text of AdnSdk.logSdkDebugInfo, also written to the log.
 */
internal class LogSdkDebugInfoUseCase(
    private val sdkConfigDataSource: SdkConfigDataSource,
    private val sdkSessionRepository: () -> SdkSessionRepository?,
) {
    operator fun invoke(isInitialized: Boolean): String {
        val config = sdkConfigDataSource.initConfig
        val session = sdkSessionRepository()
        return buildString {
            appendLine("ADN SDK 4.30.0")
            appendLine("initialized: $isInitialized")
            appendLine("test mode: ${sdkConfigDataSource.isTestMode}")
            appendLine("mediation: ${sdkConfigDataSource.mediationType.value}")
            appendLine("tcf mode: ${sdkConfigDataSource.tcfMode.key}")
            appendLine("ads muted: ${sdkConfigDataSource.isAdsMuted}")
            appendLine("diagnostics: ${config.diagnosticEnabled}, token encryption: ${config.tokenEncryptionEnabled}")
            appendLine("session inactivity: ${config.sessionInactivityDurationSeconds} s")
            if (session != null) {
                appendLine("session: ${session.sessionId} (${session.sessionCount} since install)")
                append("app opens: ${session.appOpenCount}")
            } else {
                append("session: none")
            }
        }.also { io.adn.sdk.internal.common.logger.Logger.external(it) }
    }
}
