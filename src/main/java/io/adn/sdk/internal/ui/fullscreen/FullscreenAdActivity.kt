/*
 * Shows a fullscreen ad in its own activity. Its view model and config reach the activity through
 * companion-object fields that launch sets before starting it. onCreate reads those fields,
 * applies window settings, watches the ad event flow and shows the Compose screen with back
 * navigation disabled. A user-close event or a setup failure flags the instance and finishes it.
 * onDestroy then clears the shared fields, tells the controller the activity is gone, or starts a
 * fresh instance when restore is enabled.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.isClosedByUser
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdScreen
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenActivityConfig
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.utils.hideSystemUI
import io.adn.sdk.internal.ui.utils.setKeepScreenOn
import io.adn.sdk.internal.ui.utils.setOrientation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

internal class FullscreenAdActivity : ComponentActivity() {

    private var closedByUser = false
    private var initFailed = false

    @Suppress("unused")
    companion object {
        /**
         * These fields are shared by all instances and stay set until clear runs, so a restarted
         * activity picks up the same controller and config.
         */
        private var adController: FullscreenAdViewModel? = null
        private var adConfig: FullscreenActivityConfig? = null

        suspend fun launch(
            activity: Activity,
            controller: FullscreenAdViewModel,
            config: FullscreenActivityConfig,
        ) {
            // The fields are assigned before switching to the main thread, so they are in place
            // when the new activity's onCreate reads them.
            adController = controller
            adConfig = config
            withContext(Dispatchers.Main) {
                activity.startActivity(
                    Intent(activity, FullscreenAdActivity::class.java)
                )
            }
        }
    }

    private fun clear() {
        adController = null
        adConfig = null
    }

    private fun handleAdTermination() {
        // Nothing is done if launch never ran in this process or clear already ran.
        val controller = adController ?: return

        // Branch order matters. A user close wins over an init failure, and only a destroy with
        // neither flag set can restart. For example, with adRestoreEnabled true, such a destroy
        // starts a new instance without clearing, which keeps the controller for it.
        when {
            // Closed by the user: only clear the shared state
            closedByUser -> clear()

            // If init failed, we will not start a new flow, just clear
            initFailed -> {
                controller.onActivityDestroyed()
                clear()
            }

            // Only start a new flow if restart is enabled
            restartAdEnabled() -> restart()

            else -> controller.onActivityDestroyed()
        }
    }

    private fun isClosedByUserEvent(event: FullscreenAdEvent): Boolean =
        event is FullscreenAdEvent.Dismiss && event.isClosedByUser()

    private fun observeAdEvents(controller: FullscreenAdViewModel) {
        controller
            .adEvent
            .onEach { event ->
                if (isClosedByUserEvent(event)) {
                    closedByUser = true
                    finish()
                }
            }
            .launchIn(lifecycleScope)
    }

    private fun restart() {
        val restartIntent = Intent(applicationContext, FullscreenAdActivity::class.java)
        startActivity(restartIntent)
    }

    /**
     * This is false when the config is null or the flag is unset.
     */
    private fun restartAdEnabled() = adConfig?.adRestoreEnabled == true

    private fun setupUi() {
        setKeepScreenOn(this, adConfig?.keepScreenOn == true)
        hideSystemUI(this)
        adConfig?.orientation?.let { setOrientation(this, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val controller = adController
        // Without a controller there is nothing to show, so the activity closes at once and
        // onDestroy finds no state to act on.
        if (controller == null) {
            finish()
            return
        }
        try {
            setupUi()
            observeAdEvents(controller)
            controller.onActivityCreated(this)
            setContentView(
                ComposeView(this).apply {
                    setContent {
                        FullscreenAdScreen(controller)
                        BackHandler(enabled = true) { /* do nothing: disable backward navigation */ }
                    }
                }
            )
        } catch (t: Throwable) {
            // This flag makes onDestroy notify the controller and clear the shared state instead
            // of restarting.
            initFailed = true
            finish()
        }
    }

    override fun onDestroy() {
        // Keep-screen-on is reset however the activity ends.
        setKeepScreenOn(this, false)
        super.onDestroy()
        // The flags this instance set decide the follow-up.
        handleAdTermination()
    }
}
