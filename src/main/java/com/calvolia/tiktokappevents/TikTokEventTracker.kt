package com.calvolia.tiktokappevents

import android.util.Log
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent

/**
 * Thin wrapper over the TikTok Business SDK that drops events, rather than queueing them, until
 * TikTokSdkManager reports a successful initialization.
 */
object TikTokEventTracker {
    private const val TAG = "TikTokEventTracker"

    private fun canTrack(): Boolean {
        if (!TikTokSdkManager.sdkInitialized()) {
            Log.e(TAG, "Event ignored: sdk not initialized")
            return false
        }
        return true
    }

    /**
     * Tracks a custom TikTok event with optional parameters and event ID.
     *
     * @param eventName The name of the event to track.
     * @param eventId Optional unique identifier for the event.
     * @param parameters Optional map of key-value pairs representing event parameters.
     */
    @JvmStatic
    fun trackCustomEvent(
        eventName: String,
        eventId: String? = null,
        parameters: Map<String, String?>? = null
    ) {
        Log.d(TAG, "trackCustomEvent name=$eventName eventId=$eventId paramsSize=${parameters?.size}")
        if (!canTrack()) return

        try {
            // An empty eventId is treated like null, so the builder without an ID is used instead
            // of passing an empty string to the SDK.
            val eventBuilder = if (!eventId.isNullOrEmpty()) {
                TTBaseEvent.newBuilder(eventName, eventId)
            } else {
                TTBaseEvent.newBuilder(eventName)
            }

            if (parameters != null) {
                for ((key, value) in parameters) {
                    // Null parameter values are passed through as they are; a null or empty map
                    // adds no properties.
                    eventBuilder.addProperty(key, value)
                }
            }

            TikTokBusinessSdk.trackTTEvent(eventBuilder.build())
            Log.d(TAG, "trackCustomEvent success")
        } catch (e: Exception) {
            Log.e(TAG, "trackCustomEvent exception: ${e.message}")
        }
    }

    /**
     * Tracks a standard TikTok event using the predefined EventName enum.
     *
     * Requires that the SDK is initialized.
     * If the [eventName] does not correspond to a valid [EventName] value,
     * it is considered invalid and logged accordingly.
     *
     * @param eventName The name of the standard event to track (must match an EventName enum).
     * @param eventId Optional unique identifier for the event.
     */
    @JvmStatic
    fun trackStandardEvent(
        eventName: String,
        eventId: String? = null
    ) {
        Log.d(TAG, "trackStandardEvent name=$eventName eventId=$eventId")

        if (!canTrack()) return

        // valueOf is case-sensitive and throws for unknown names; runCatching turns that into null
        // so a bad name is logged and ignored.
        val event = runCatching { EventName.valueOf(eventName) }.getOrNull()

        if (event == null) {
            Log.e(TAG, "Invalid EventName: $eventName")
            return
        }

        try {
            if (!eventId.isNullOrEmpty()) {
                TikTokBusinessSdk.trackTTEvent(event, eventId)
            } else {
                TikTokBusinessSdk.trackTTEvent(event)
            }
            Log.d(TAG, "trackStandardEvent success")
        } catch (e: Exception) {
            Log.e(TAG, "trackStandardEvent exception: ${e.message}")
        }
    }
}
