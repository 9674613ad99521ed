package com.usercentrics.sdk.unreal

import android.app.Activity
import android.content.Context
import android.os.Handler
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.unreal.model.UnrealBannerSettings
import kotlinx.serialization.decodeFromString

/**
 * Manages the presentation of Usercentrics banner.
 * Holds information about the configuration of the banner.
 *
 * @param context The Activity instance for the current android app.
 */
class UsercentricsUnrealBanner(private val context: Context) {

    // Remembers whether the status bar was shown for the banner so that it can be hidden again afterwards
    private var statusBarWasShown = false

    fun showFirstLayer(bannerSettings: String? = null) {
        // A null argument falls back to default settings. Malformed JSON throws here on the
        // caller's thread, before anything is posted.
        val bannerSettings = bannerSettings?.let {
            jsonParser.json.decodeFromString<UnrealBannerSettings>(it)
        } ?: UnrealBannerSettings()

        // Window and banner work runs on the main thread. Decoding above runs on whichever thread
        // calls this.
        runOnMainThread {
            val unrealStyleSettings = bannerSettings.generalStyleSettings
            showStatusBarIfNeeded(unrealStyleSettings?.statusBarColor, unrealStyleSettings?.windowFullscreen)
            UsercentricsBanner(context, bannerSettings.toBannerSettings())
                .showFirstLayer(handleBannerResponse = ::sendHandleBannerResponseUnrealMessage)
        }
    }

    fun showSecondLayer(bannerSettings: String? = null) {
        val bannerSettings = bannerSettings?.let {
            jsonParser.json.decodeFromString<UnrealBannerSettings>(it)
        } ?: UnrealBannerSettings()

        runOnMainThread {
            val unrealStyleSettings = bannerSettings.generalStyleSettings
            showStatusBarIfNeeded(unrealStyleSettings?.statusBarColor, unrealStyleSettings?.windowFullscreen)
            UsercentricsBanner(context, bannerSettings.toBannerSettings()).showSecondLayer(
                handleBannerResponse = ::sendHandleBannerResponseUnrealMessage
            )
        }
    }

    private val jsonParser = UnrealUIJsonParser()

    internal fun sendHandleBannerResponseUnrealMessage(consentUserResponse: UsercentricsConsentUserResponse?) {
        // The response is forwarded right away, without waiting for the posted status bar restore
        // to run.
        runOnMainThread { restoreStateOfStatusBar() }
        UsercentricsUnreal.handleBannerResponse(consentUserResponse?.toUnrealPredefinedUIResponse())
    }

    private fun restoreStateOfStatusBar() {
        // Only hides a status bar that this class showed itself, so a bar that was already visible
        // stays visible.
        if (statusBarWasShown) {
            (context as? Activity)?.window?.let { window ->
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                // Hide the status bars
                insetsController.hide(WindowInsetsCompat.Type.statusBars())

                // Cleared only when the context is an Activity with a window; otherwise the flag
                // stays set.
                statusBarWasShown = false
            }
        }
    }

    private fun showStatusBarIfNeeded(statusBarColor: String?, windowFullscreen: Boolean?) {
        // Show the status bar if the common style has statusBarColor and the windowFullscreen is unspecified or false
        if (statusBarColor != null && windowFullscreen != true) {
            (context as? Activity)?.window?.let { window ->
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                // Show the status bar
                insetsController.show(WindowInsetsCompat.Type.statusBars())

                // Set only when the context is an Activity with a window, so restoring has nothing
                // to undo otherwise.
                statusBarWasShown = true
            }
        }
    }

    private fun runOnMainThread(block: () -> Unit) {
        // Always posts, even from the main thread, so the block runs later and never inline.
        Handler(context.mainLooper).post(block)
    }
}
