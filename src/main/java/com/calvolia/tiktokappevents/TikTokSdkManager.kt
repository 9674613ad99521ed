package com.calvolia.tiktokappevents

import android.content.Context
import android.util.Log
import com.zalvaza.UnityApi
import com.tiktok.TikTokBusinessSdk

/**
 * Holds process-wide SDK state. The expected order is createTikTokConfig, then initializeSdk, then
 * startTrack, and only then identify.
 */
internal object TikTokSdkManager {
    private const val TAG = "TikTokSdkManager"

    /**
     * Stays null if config creation threw, which makes initializeSdk report failure code -1.
     */
    private var ttConfig: TikTokBusinessSdk.TTConfig? = null

    /**
     * Set only by the SDK's success callback and never reset, so a failed or pending init keeps
     * every tracking call a no-op.
     */
    private var isInitialized = false

    /**
     * Becomes true only after startTrack returns without throwing; identify and disableTrack
     * require it.
     */
    private var trackingStarted = false

    fun sdkInitialized(): Boolean = isInitialized

    /**
     * Creates a configuration object for the TikTok Business SDK.
     *
     * @param accessToken The access token string used for authentication with the TikTok Business SDK.
     * @param appId TikTok App ID used to identify the advertiser or account.
     * @param ttAppId TikTok internal application ID required for event tracking.
     * @param enableDebugMode Whether debug mode should be enabled for logging and testing purposes.
     *
     * This configuration is required to initialize the SDK.
     */
    @JvmStatic
    fun createTikTokConfig(
        accessToken: String,
        appId: String,
        ttAppId: String,
        enableDebugMode: Boolean
    ) {
        Log.d(TAG, "createConfig called debug=$enableDebugMode")

        // Throws IllegalStateException outside the try block when no Unity activity is present, so
        // that error reaches the caller instead of being logged.
        val context = requireContext()

        // Debug packageName
        Log.d(TAG, "===== TikTok CONFIG INPUT =====")
        // Only the token length is logged, so the token itself never appears in logcat.
        Log.d(TAG, "accessToken length=${accessToken.length}")
        Log.d(TAG, "appId=$appId")
        Log.d(TAG, "ttAppId=$ttAppId")
        Log.d(TAG, "packageName=${context.packageName}")
        Log.d(TAG, "enableDebugMode=$enableDebugMode")
        Log.d(TAG, "================================")

        try {
            // Calling this again replaces any earlier config; it has no effect on an SDK that is
            // already initialized.
            ttConfig = if (enableDebugMode) {
                TikTokBusinessSdk.TTConfig(
                    context,
                    accessToken
                )
                    .setAppId(appId)
                    .setTTAppId(ttAppId)
                    .openDebugMode()
                    .setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG)
            } else {
                TikTokBusinessSdk.TTConfig(
                    context,
                    accessToken
                )
                    .setAppId(appId)
                    .setTTAppId(ttAppId)
            }

            Log.d(TAG, "createConfig success appId=$appId ttAppId=$ttAppId")
        } catch (e: Exception) {
            Log.e(TAG, "createConfig exception: ${e.message}")
        }
    }

    /**
     * Initializes the TikTok Business SDK.
     *
     * @param proxy Callback proxy used to notify initialization success or failure.
     *
     */
    @JvmStatic
    fun initializeSdk(
        proxy: TikTokAppEventsProxy
    ) {
        Log.d(TAG, "initialize called")

        val config = ttConfig

        if (config == null) {
            Log.e(TAG, "initialize aborted: config null")
            // -1 marks a missing config and -2 marks an exception thrown synchronously; any other
            // code comes from the SDK's fail callback.
            proxy.OnSDKInitializeFailed(-1, "TTConfig is null")
            return
        }

        try {
            TikTokBusinessSdk.initializeSdk(
                config,
                object : TikTokBusinessSdk.TTInitCallback {
                    override fun success() {
                        // This flag must be set before notifying the proxy, so tracking calls made
                        // from the success handler are not dropped.
                        isInitialized = true

                        Log.d(TAG, "initialize success")
                        Log.d(TAG, "===== TikTok RUNTIME STATE =====")
                        Log.d(TAG, "getAppId=${TikTokBusinessSdk.getAppId()}")
                        Log.d(TAG, "getTTAppId=${TikTokBusinessSdk.getTTAppIds().contentToString()}")
                        Log.d(TAG, "isGlobalConfigFetched=${TikTokBusinessSdk.isGlobalConfigFetched()}")
                        Log.d(TAG, "isSystemActivated=${TikTokBusinessSdk.isSystemActivated()}")
                        Log.d(TAG, "================================")

                        proxy.OnSDKInitializeSucceeded()
                    }

                    override fun fail(code: Int, msg: String) {
                        Log.e(TAG, "initialize failed code=$code msg=$msg")
                        proxy.OnSDKInitializeFailed(code, msg)
                    }
                }
            )
        } catch (e: Exception) {
            Log.e(TAG, "initialize exception: ${e.message}")
            proxy.OnSDKInitializeFailed(-2, e.message ?: "Unknown error")
        }
    }

    /**
     * Identifies the user by setting the external ID.
     */
    @JvmStatic
    fun identify(userId: String) {
        Log.d(TAG, "identify called")

        // The checks run in order: initialization, then tracking started, then a non-blank ID. The
        // first one that fails is the only one logged.
        if (!isInitialized) {
            Log.e(TAG, "identify ignored: sdk not initialized")
            return
        }

        if (!trackingStarted) {
            Log.e(TAG, "identify ignored: tracking not started")
            return
        }

        if (userId.isBlank()) {
            Log.e(TAG, "identify ignored: blank userId")
            return
        }

        try {
            // Only the external ID is supplied; the remaining identity fields are passed as null.
            TikTokBusinessSdk.identify(
                userId,
                null,
                null,
                null,
            )

            Log.d(TAG, "identify success")
        } catch (e: Exception) {
            Log.e(TAG, "identify exception: ${e.message}")
        }
    }

    /**
     * Enables tracking for TikTok events.
     *
     * This method starts event tracking using the TikTok Business SDK.
     * It should be called after successful initialization.
     *
     * Note: There is no corresponding stop method in the base TikTok SDK.
     */
    @JvmStatic
    fun startTrack() {
        Log.d(TAG, "startTracking called")

        if (!isInitialized) {
            Log.e(TAG, "startTracking ignored: SDK not initialized")
            return
        }

        // Guards against repeat calls so the SDK's startTrack runs at most once per process.
        if (trackingStarted) {
            Log.d(TAG, "startTracking ignored: already started")
            return
        }

        try {
            TikTokBusinessSdk.startTrack()
            trackingStarted = true

            Log.d(TAG, "startTracking success")
        } catch (e: Exception) {
            Log.e(TAG, "startTracking exception: ${e.message}")
        }
    }

    /**
     * Attempts to stop tracking for TikTok events.
     *
     * Since the TikTok Business SDK has no stop method, this only logs out the user.
     * It is ignored unless the SDK is initialized and tracking has started.
     */
    @JvmStatic
    fun disableTrack() {
        Log.d(TAG, "disableTrack called")

        if (!isInitialized) {
            Log.e(TAG, "disableTrack ignored: SDK not initialized")
            return
        }

        if (!trackingStarted) {
            Log.d(TAG, "disableTrack ignored: tracking not started")
            return
        }

        // Unlike logout, this call is not wrapped in try, so an exception from the SDK propagates
        // to the caller. trackingStarted stays true afterwards.
        TikTokBusinessSdk.logout()
        Log.d(TAG, "logout executed (tracking cannot be fully stopped)")
    }

    /**
     * Clears the user's identification data from the TikTok SDK.
     *
     * This method logs out the user.
     */
    @JvmStatic
    fun logout() {
        Log.d(TAG, "logout called")

        // This runs without any initialization check, unlike disableTrack.
        try {
            TikTokBusinessSdk.logout()
            Log.d(TAG, "logout success")
        } catch (e: Exception) {
            Log.e(TAG, "logout exception: ${e.message}")
        }
    }

    private fun requireContext(): Context {
        val activity = UnityApi.getCurrentActivity()
            ?: throw IllegalStateException("Unity activity is null")

        // The application context is returned so the SDK does not hold onto the activity.
        return activity.applicationContext
    }
}
