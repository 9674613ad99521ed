// Example that plays the ad SDK's caller (the Voodoo mediation adapter) against the ad servers'
// stand-in: settings, publisher signals, initialization, bid tokens (decoded as the bidder
// would), diagnostics, a new session after a long background, and the debug text. Run it with:
// mvn -q test-compile exec:exec@example -Dexample=io.adn.example.AdnSdkExample
package io.adn.example

import adn.analytics.Analytics
import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import com.galrinia.cms2017.MainActivity
import io.adn.sdk.internal.data.api.local.TOKEN_KEY_BASE64
import io.adn.sdk.internal.di.modules.injectCustomHttpClient
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnSdk
import io.adn.stubs.AdServers
import java.time.Duration
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

object AdnSdkExample {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(AdnSdkExampleSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** The token's message, as the bidder reads it: Base64, AES-GCM when encrypted, then protobuf. */
    fun decodeToken(token: String): Analytics.AnalyticsData {
        val bytes = Base64.getDecoder().decode(token)
        val plain = runCatching {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val key = SecretKeySpec(Base64.getDecoder().decode(TOKEN_KEY_BASE64), "AES")
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
            cipher.doFinal(bytes, 12, bytes.size - 12)
        }.getOrDefault(bytes)
        return Analytics.AnalyticsData.parseFrom(plain)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdnSdkExampleSession {
    private fun settle(rounds: Int = 40) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    private fun token(placement: AdnAdPlacement): String {
        var token: String? = null
        AdnSdk.getBidToken(placement) { token = it }
        repeat(200) { if (token == null) settle(1) }
        return token!!
    }

    private fun printToken(label: String, token: String) {
        val data = AdnSdkExample.decodeToken(token)
        println(
            "token $label: ${token.length} chars; test_mode=${data.testMode} token_index=${data.tokenIndex} " +
                "global_token_index=${data.globalTokenIndex} sdk_version=${data.sdkVersion} " +
                "device=${data.deviceManufacturer} ${data.deviceModel} ads_consent_given=${data.adsConsentGiven} " +
                "native_session_count_since_install_v2=${data.nativeSessionCountSinceInstallV2} extra_signals=${data.extraSignals}",
        )
    }

    @Test
    fun run() {
        val config = """{"de":false,"sid":300,"bte":true,"tee":true,"pte":true,"ptsu":"https://scripts.sample-ads.example/playable.js"}"""
        AdServers(config, mapOf("scripts.sample-ads.example/playable.js" to "/* playable bridge */")).use { servers ->
            injectCustomHttpClient(servers.engine())
            val app = RuntimeEnvironment.getApplication()
            // Android creates the manifest's startup provider (it starts the process lifecycle);
            // Robolectric creates no provider by itself.
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            println("> a previous start had cached the remote config (session inactivity 2 s)")
            app.getSharedPreferences("ADN_SDK_PREFERENCES", 0).edit()
                .putString("sdk_remote_init_config_json", config.replace("\"sid\":300", "\"sid\":2")).commit()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup()

            println("> settings: verbose, test mode, LevelPlay mediation, tcf_mode 2, ads muted")
            AdnSdk.setVerbose(true)
            AdnSdk.setTestMode(true)
            AdnSdk.setMediationType(AdnMediationType.LEVEL_PLAY)
            AdnSdk.setSdkParameter("tcf_mode", "2")
            AdnSdk.setAdsMuted(true)
            println("> publisher signals and an event before initialization")
            AdnSdk.setPublisherSignals("""{"player_level":12}""")
            AdnSdk.setPublisherSignals(mapOf("vip" to true))
            AdnSdk.setPublisherSignalsContext("""{"screen":"lobby"}""")
            AdnSdk.sendPublisherSignalsEvent("""{"name":"level_start","level":12}""")

            println("> AdnSdk.getBidToken before initialization waits for it")
            var early: String? = null
            AdnSdk.getBidToken(AdnAdPlacement.INTERSTITIAL) { early = it }
            println("> AdnSdk.initialize")
            AdnSdk.initialize(app) { println("initialization: $it") }
            settle()
            println("isInitialized: ${AdnSdk.isInitialized()}, version: ${AdnSdk.getVersion()}")
            repeat(200) { if (early == null) settle(1) }
            printToken("1 (interstitial, asked before init)", early!!)
            printToken("2 (rewarded)", token(AdnAdPlacement.REWARDED))
            printToken("3 (interstitial)", token(AdnAdPlacement.INTERSTITIAL))

            println("> events after initialization, one of them not JSON")
            AdnSdk.sendPublisherSignalsEvent("""{"name":"purchase","amount":2}""")
            AdnSdk.sendPublisherSignalsEvent("not json")
            settle()

            println("> app in the background for 3 s, then back")
            activity.pause().stop()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(3000)
            activity.restart().resume()
            settle()
            printToken("4 (native, new session)", token(AdnAdPlacement.NATIVE))

            println("> AdnSdk.logSdkDebugInfo")
            println(AdnSdk.logSdkDebugInfo())
            settle()
            println("> cached remote config, applied at the next start:")
            println(app.getSharedPreferences("ADN_SDK_PREFERENCES", 0).getString("sdk_remote_init_config_json", null))
            println("> what the ad servers received")
            servers.received.forEach { println("  $it") }
        }
    }
}
