package com.usercentrics.sdk

import android.content.Context
import com.usercentrics.sdk.errors.NotReadyException
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.monitoring.CRASH_EVENT_ENVIRONMENT
import com.usercentrics.sdk.monitoring.CRASH_EVENT_SAMPLE_RATE
import com.usercentrics.sdk.monitoring.SdkMonitor
import com.usercentrics.sdk.monitoring.sentryMonitoringDsn

/**
 * The SDK's entry. initialize starts loading the location, the rule set and the settings from the
 * servers in the background; isReady answers on the main thread once they are loaded, or failed.
 * A new initialize replaces the instance.
 */
object Usercentrics {
    private var instance: UsercentricsSDK? = null

    @JvmStatic
    fun initialize(context: Context, options: UsercentricsOptions) {
        SdkMonitor.initialize(sentryMonitoringDsn(), BuildKonfig.version, CRASH_EVENT_ENVIRONMENT, CRASH_EVENT_SAMPLE_RATE)
        instance = UsercentricsSDK(context.applicationContext, options).also { it.load() }
    }

    @JvmStatic
    fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        instance?.whenReady(onSuccess, onFailure)
            ?: onFailure(UsercentricsError("Usercentrics was not initialized"))
    }

    /**
     * @throws NotReadyException before the settings are loaded.
     */
    @JvmStatic
    fun getInstance(): UsercentricsSDK = instance?.takeIf { it.isReady } ?: throw NotReadyException()
}

/**
 * The same SDK for the engine bridges, with the options first.
 */
object UsercentricsInternal {
    fun initialize(options: UsercentricsOptions, context: Context) = Usercentrics.initialize(context, options)

    fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) =
        Usercentrics.isReady(onSuccess, onFailure)
}
