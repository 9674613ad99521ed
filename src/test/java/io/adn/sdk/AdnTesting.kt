package io.adn.sdk

import android.os.Looper
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.injectCustomHttpClient
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnSdk
import io.adn.stubs.AdServers
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The SDK lives for the whole process, so the test classes share one initialization, after "a
 * previous start" cached a remote config (session inactivity 1 s, no token encryption) that this
 * start applies, against one stand-in of the ad servers.
 */
object AdnTesting {
    val servers = AdServers("""{"de":false,"sid":1,"bte":false,"tee":false,"eid":"served"}""")
    var status: AdnInitializationStatus? = null

    fun initializeOnce() {
        if (AdnSdk.isInitialized()) return
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("ADN_SDK_PREFERENCES", 0).edit()
            .putString("sdk_remote_init_config_json", """{"de":false,"sid":1,"bte":false,"tee":false}""").commit()
        injectCustomHttpClient(servers.engine())
        AdnSdk.setVerbose(true)
        AdnSdk.setSdkParameter("tcf_mode", 2)
        AdnSdk.initialize(app) { status = it }
        val prefs = SdkInjector.sdkModule.sharedPreferencesDataSource.sharedPreferences
        repeat(240) {
            if (prefs.getString("sdk_remote_init_config_json", "")!!.contains("served")) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        assertTrue("the remote config never came", false)
    }
}
