/*
 * Wraps the Usercentrics consent SDK for a Unity host. It reads settings from the app manifest
 * metadata and starts the SDK with a rule set id or a settings id. A rule set id kept in private
 * shared preferences takes priority over the manifest one: reinitialize writes it, and
 * resetRuleSet removes it and runs initialize again. Banner and location calls wait for
 * Usercentrics.isReady, then report back through a nullable UnityProxyListener. Consent results
 * get extra additional-consent and TCF vendor entries, gathered asynchronously, before they are
 * turned into JSON.
 */
package com.zalvaza.privacy.usercentrics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.zalvaza.UnityApi
import com.zalvaza.privacy.usercentrics.serialization.Consent
import com.zalvaza.privacy.usercentrics.serialization.ConsentResponse
import com.zalvaza.privacy.usercentrics.unityproxy.UnityProxyListener
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.FirstLayerStyleSettings
import com.usercentrics.sdk.GeneralStyleSettings
import com.usercentrics.sdk.PopupPosition
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsLayout
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import android.util.Log

object CoreUsercentrics {
    const val TAG = "CoreUsercentrics"

    /**
     * Exposes the singleton through a static getter so Java or Unity callers can reach it without
     * Kotlin's object syntax.
     */
    @JvmStatic
    val instance = CoreUsercentrics

    /**
     * Set by initialize and reused by reinitialize, so a rule set switch keeps the manifest
     * logging level; it stays NONE if reinitialize runs before initialize.
     */
    private var actualLoggerLevel = UsercentricsLoggerLevel.NONE

    private const val LoggerLevelMetadataKey = "com.zalvaza.privacy.usercentrics.LOGGER_LEVEL"
    private const val RuleSetIdMetadataKey = "com.zalvaza.privacy.usercentrics.RULE_SET_ID"
    private const val SettingsIdMetadataKey = "com.zalvaza.privacy.usercentrics.SETTINGS_ID"
    
    /**
     * Name of the shared preferences file that holds the overriding rule set id.
     */
    private const val RuleSetPreferenceKey = "com.zalvaza.privacy.usercentrics.RULE_SET_PREFERENCE_KEY"
    /**
     * Used as a key inside that preferences file, not read from the manifest.
     */
    private const val AlternativeRuleSetIdMetadataKey = "com.zalvaza.privacy.usercentrics.ALTERNATIVE_RULE_SET_ID"

    // General
    private fun resolveLoggerLevel(level: Int): UsercentricsLoggerLevel {
        // Maps the manifest integer to a level, for example 2 gives WARNING; any unlisted value,
        // such as 7 or -1, gives NONE, as does a missing key, since Bundle.getInt returns 0.
        return when (level) {
            0 -> UsercentricsLoggerLevel.NONE
            1 -> UsercentricsLoggerLevel.ERROR
            2 -> UsercentricsLoggerLevel.WARNING
            3 -> UsercentricsLoggerLevel.DEBUG
            else -> UsercentricsLoggerLevel.NONE
        }
    }

    /**
     * Gets the SDK's detected location and passes its country and region codes to the listener;
     * with a null listener the outcome is only logged.
     */
    fun checkCountryAndRegion(unityProxyListener: UnityProxyListener?) {
        Log.i(TAG, "checkCountryAndRegion")

        Usercentrics.isReady(
            { status: UsercentricsReadyStatus ->
                Log.i(TAG, "checkCountryAndRegion Usercentrics.isReady status.location: ${status.location}")
                unityProxyListener?.GetLocalizationSucceeded(status.location.countryCode, status.location.regionCode)
            },
            { error ->
                Log.i(TAG, "checkCountryAndRegion Usercentrics.isReady error: ${error.message} cause: ${error.cause}")
                // Substitutes a fixed text because the error's message can be null and the
                // listener takes a non-null string.
                unityProxyListener?.GetLocalizationFailed(error.message ?: "Usercentrics returned no error message")
            }
        )
    }

    fun initialize(context: Context) {
        Log.i(TAG, "initialize")

        val options = UsercentricsOptions()

        val metaData = when {
            // API 33 and later need the flags-object overload of getApplicationInfo; older
            // versions use the int-flag overload.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                ).metaData
            else ->
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData
        }

        // Logger level
        options.loggerLevel = CoreUsercentrics.resolveLoggerLevel(metaData.getInt(LoggerLevelMetadataKey))
        // Kept so a later reinitialize can build its options with the same level.
        actualLoggerLevel = options.loggerLevel

        // RuleSetId or SettingsId
        val ruleSetId = metaData.getString(RuleSetIdMetadataKey)
        val settingsId = metaData.getString(SettingsIdMetadataKey)
        val sharedPreferences = context.getSharedPreferences(RuleSetPreferenceKey, Context.MODE_PRIVATE)
        // When nothing is stored, the manifest rule set id is the default, so this holds the
        // stored override if there is one and the manifest value otherwise.
        val cachedRuleSetId = sharedPreferences.getString(AlternativeRuleSetIdMetadataKey, ruleSetId)

        // Priority is stored-or-manifest rule set, then manifest rule set, then settings id. The
        // second branch matters when the stored value is blank: stored "" with manifest "abc"
        // skips the first branch and initializes with "abc".
        when {
            !cachedRuleSetId.isNullOrBlank() -> {
                Log.i(TAG, "Initializing Usercentrics SDK with cached ruleSetId: $cachedRuleSetId")
                options.ruleSetId = cachedRuleSetId
                Usercentrics.initialize(context, options)
            }
            !ruleSetId.isNullOrBlank() -> {
                Log.i(TAG, "Initializing Usercentrics SDK with ruleSetId: $ruleSetId")
                options.ruleSetId = ruleSetId
                Usercentrics.initialize(context, options)
            }
            !settingsId.isNullOrBlank() -> {
                Log.i(TAG, "Initializing Usercentrics SDK with settingsId: $settingsId")
                options.settingsId = settingsId
                Usercentrics.initialize(context, options)
            }
            else -> {
                // No SDK initialization happens here, and only an error is logged.
                Log.e(TAG, "Can't initialize Usercentrics SDK: no ruleSetId or settingsId specified in application manifest")
            }
        }
    }

    /**
     * Switches to another rule set id and remembers it across launches, but only when a current
     * activity exists; without one nothing is stored or reinitialized.
     */
    fun reinitialize(ruleSetId: String) {
        Log.i(TAG, "Reinitializing Usercentrics SDK with ruleSetId: $ruleSetId")

        val options = UsercentricsOptions()
        options.loggerLevel = actualLoggerLevel
        options.ruleSetId = ruleSetId

        if (UnityApi.getCurrentActivity() != null) {
            val sharedPreferences = UnityApi.getCurrentActivity().getSharedPreferences(RuleSetPreferenceKey, Context.MODE_PRIVATE)
            val cachedRuleSetId = sharedPreferences.getString(AlternativeRuleSetIdMetadataKey, null)

            // Compares only with the stored value, not with the manifest id, so the first call
            // with the manifest's own id still stores it and reinitializes. Calling again with the
            // same stored id, for example "A" then "A", only logs the cancel.
            if (cachedRuleSetId != ruleSetId) {
                with(sharedPreferences.edit()) {
                    putString(AlternativeRuleSetIdMetadataKey, ruleSetId)
                    // apply writes to disk in the background, but the in-memory preferences update
                    // at once, so usingAlternativeRuleSet sees the new id right away.
                    apply()
                }
                val context = UnityApi.getCurrentActivity()
                Usercentrics.initialize(context, options)
            } else {
                Log.i(TAG, "Reinitializing canceled, already using ruleSetId: $ruleSetId")
            }
        }
    }

    /**
     * Drops the stored override and runs initialize again, so the manifest rule set or settings id
     * applies; it does nothing when there is no current activity.
     */
    fun resetRuleSet () {
        val context = UnityApi.getCurrentActivity() ?: return
        val sharedPreferences = context.getSharedPreferences(RuleSetPreferenceKey, Context.MODE_PRIVATE)

        with (sharedPreferences.edit()) {
            remove(AlternativeRuleSetIdMetadataKey)
            apply()
        }

        initialize(context)
    }

    /**
     * Shows the first consent layer when the SDK says consent must be collected or when
     * shouldForceDisplay is set; otherwise it reports the current status without UI.
     */
    fun showFirstLayerIfNeeded(
        unityProxyListener: UnityProxyListener?,
        shouldPauseUnity: Boolean,
        popupLayout: Int,
        shouldForceDisplay: Boolean
    ) {
        Log.i(TAG, "showFirstLayerIfNeeded shouldPauseUnity: $shouldPauseUnity shouldForceDisplay: $shouldForceDisplay")

        Usercentrics.isReady(
            { status: UsercentricsReadyStatus ->
                Log.i(TAG, "showFirstLayerIfNeeded Usercentrics.isReady status.shouldCollectConsent: ${status.shouldCollectConsent}")

                if (status.shouldCollectConsent || shouldForceDisplay) {
                    // The banner is built and shown inside a task posted to the activity's UI
                    // thread.
                    UnityApi.getCurrentActivity().runOnUiThread {
                        // Unity is paused only when the caller asks, but it is always unpaused
                        // once the banner returns.
                        UnityApi.pause(shouldPauseUnity)

                        val bannerSettings = when (popupLayout){
                            // Layout 0 sets only general style, so the SDK's own first-layer
                            // layout is used.
                            0 -> { // Default
                                BannerSettings(
                                    GeneralStyleSettings(
                                        disableSystemBackButton = true,
                                    )
                                )
                            }
                            else -> {
                                BannerSettings(
                                    GeneralStyleSettings(
                                        disableSystemBackButton = true,
                                    ),
                                    FirstLayerStyleSettings(when (popupLayout){
                                        // 1 is Sheet, 2 a bottom popup, 3 a centered popup, 4
                                        // Full; any other non-zero value, such as 9, falls back to
                                        // Sheet.
                                        1 -> UsercentricsLayout.Sheet
                                        2 -> UsercentricsLayout.Popup(PopupPosition.BOTTOM)
                                        3 -> UsercentricsLayout.Popup(PopupPosition.CENTER)
                                        4 -> UsercentricsLayout.Full
                                        else -> UsercentricsLayout.Sheet
                                    })
                                )
                            }
                        }

                        UsercentricsBanner(UnityApi.getCurrentActivity(), bannerSettings).showFirstLayer { response ->
                            Log.i(TAG, "showFirstLayerIfNeeded UsercentricsBanner.showFirstLayer returned with response")
                            
                            UnityApi.pause(false)
        
                            // A null response is sent to the listener as a failure, with no extra
                            // consents collected.
                            if (response != null) {
                                // The shouldCollectConsent value sent is the one seen before the
                                // banner opened, so a forced display reports false when consent
                                // was not actually required.
                                collectTCFConsents { extraConsents ->
                                    unityProxyListener?.ResponseReceived(
                                        ConsentResponse(response, status.shouldCollectConsent, extraConsents).jsonString()
                                    )
                                }
                            } else {
                                unityProxyListener?.ResponseFailed("Usercentrics banner returned null response")
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "showFirstLayerIfNeeded Usercentrics.isReady No popup needed, returning cached status")

                    // No UI is shown and Unity's pause state is not changed; the listener gets the
                    // current status plus the extra consents.
                    collectTCFConsents { extraConsents ->
                        unityProxyListener?.ResponseReceived(
                            ConsentResponse(status, extraConsents).jsonString()
                        )
                    }
                }
            },
            { error ->
                Log.e(TAG, "showFirstLayerIfNeeded Usercentrics.isReady error: ${error.message} cause: ${error.cause}")
                unityProxyListener?.ResponseFailed(error.message ?: "Usercentrics returned no error message")
            }
        )
    }

    /**
     * Always opens the second layer with default banner settings, whatever shouldCollectConsent
     * is; the status value is used only in the result.
     */
    fun showSecondLayer(unityProxyListener: UnityProxyListener?, shouldPauseUnity: Boolean) {
        Log.i(TAG, "showSecondLayer")

        Usercentrics.isReady(
            { status: UsercentricsReadyStatus ->
                Log.i(TAG, "showSecondLayer Usercentrics.isReady status.shouldCollectConsent: ${status.shouldCollectConsent}")

                UnityApi.getCurrentActivity().runOnUiThread {
                    UnityApi.pause(shouldPauseUnity)

                    UsercentricsBanner(UnityApi.getCurrentActivity()).showSecondLayer { response ->
                        Log.i(TAG, "showSecondLayer UsercentricsBanner.showSecondLayer returned with response")

                        UnityApi.pause(false)
                        
                        if (response != null) {
                            collectTCFConsents { extraConsents ->
                                unityProxyListener?.ResponseReceived(
                                    ConsentResponse(response, status.shouldCollectConsent, extraConsents).jsonString()
                                )
                            }
                        } else {
                            unityProxyListener?.ResponseFailed("Usercentrics banner returned null response")
                        }
                    }
                }
            },
            { error ->
                Log.e(TAG, "showSecondLayer Usercentrics.isReady error: ${error.message} cause: ${error.cause}")
                unityProxyListener?.ResponseFailed(error.message ?: "Usercentrics returned no error message")
            }
        )
    }
    
    /**
     * True only when a non-blank override id is stored; false when there is no current activity.
     */
    fun usingAlternativeRuleSet(): Boolean {
        val context = UnityApi.getCurrentActivity() ?: return false
        val sharedPreferences = context.getSharedPreferences(RuleSetPreferenceKey, Context.MODE_PRIVATE)
        val alternativeRuleSetId = sharedPreferences.getString(AlternativeRuleSetIdMetadataKey, null)
        return !alternativeRuleSetId.isNullOrBlank()
    }

    // Async TCF Collector
    private fun collectTCFConsents(callback: (List<Consent>) -> Unit) {
        val extraConsents = mutableListOf<Consent>()
        
        // Collect Additional Consent Mode (AC)
        runCatching {
            // These entries are added synchronously, so they are in the list before the TCF
            // callback adds vendors.
            Usercentrics.getInstance().getAdditionalConsentModeData().adTechProviders.forEach { provider ->
                extraConsents.add(Consent("GV" + provider.id, provider.consent))
            }
        }

        // Collect IAB Vendors (GVL)
        runCatching {
            Usercentrics.getInstance().getTCFData { tcfData ->
                tcfData.vendors.forEach { vendor ->
                    extraConsents.add(Consent("GVL" + vendor.id, vendor.consent == true))
                }
                // Runs inside the TCF data callback, so the result waits until vendor data has
                // arrived.
                callback(extraConsents)
            }
        }.onFailure {
            // If getTCFData throws before its callback runs, the caller still gets the
            // additional-consent entries collected so far.
            callback(extraConsents)
        }
    }
}
