/*
 * Keeps the SDK's changeable runtime settings in memory: an init config built from defaults until
 * setRemoteInitConfig replaces it, the injected SdkParameters, and plain flags. The getters read
 * the current config or parameters on each access, so changes show up at once.
 */
package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.common.utils.asIntOrNull
import io.adn.sdk.internal.domain.constants.DEFAULT_NEFTA_CLASS_NAMES
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.model.config.SdkParameters
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.publisher.AdnMediationType
import kotlin.random.Random

/**
 * Holds the SDK's runtime mutable state: the effective init config, the SDK parameters,
 * the mute and test-mode flags and the mediation type.
 */
internal class SdkConfigDataSource(private val sdkParameters: SdkParameters = SdkParameters()) {

  /**
   * The draw runs once per instance and stays in effect until setRemoteInitConfig; 6 of the 100
   * possible values enable diagnostics.
   */
  private var currentInitConfig =
    run {
      // Random draw in 0..99; values up to 5 set the first flag.
      val isSampled = Random.nextInt(100) <= 5
      RemoteInitConfig(
        diagnosticEnabled = isSampled,
        bootTimeEnabled = true,
        tokenEncryptionEnabled = true,
        sessionInactivityDurationSeconds = 300,
        neftaClassNames = DEFAULT_NEFTA_CLASS_NAMES)
    }

  val initConfig
    get() = this.currentInitConfig

  val tcfMode
    get() = this.sdkParameters.tcfMode

  val isDiagnosticEnabled
    get() = this.currentInitConfig.diagnosticEnabled

  val isSelfAttributionTrackingEnabled
    get() = this.sdkParameters.isSelfAttributionTrackingEnabled

  var isAdsMuted = false

  var isTestMode = false

  fun setRemoteInitConfig(config: RemoteInitConfig) {
    this.currentInitConfig = config
  }

  var mediationType: AdnMediationType = AdnMediationType.NONE

  /**
   * Unknown keys are ignored, and so is a value of the wrong type, such as a non-Boolean for self
   * attribution or a tcf_mode value that asIntOrNull rejects.
   */
  fun setSdkParameter(key: String, value: Any) {
    when (key) {
      "enable_self_attribution_tracking" -> {
        if (value is Boolean) {
          this.sdkParameters.isSelfAttributionTrackingEnabled = value
        }
      }
      "tcf_mode" -> value.asIntOrNull()?.let { modeInt ->
        this.sdkParameters.tcfMode = TcfMode.from(modeInt)
      }
      else -> Unit
    }
  }
}
