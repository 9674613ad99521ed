/*
 * Builds Play Games player game events from JSON strings or progress values and passes them to the
 * Game Stats client, through static entry points for Java callers. Each public method does its
 * work inside runCatching, logs start, accepted or failed stages, and returns true only when
 * nothing threw, so callers see a failure as false, never as an exception. buildEvent checks the
 * event name and turns each JSON value into a typed property. getClient looks up a fresh client
 * from the current activity on every call.
 */
package com.zalvaza.gameStats

import android.util.Log
import com.zalvaza.UnityApi
import com.google.android.gms.games.GameStatsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.playergameevent.PlayerGameEvent
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

object CorGameStats {
    private const val PROGRESS_EVENT_NAME = "progressUpdate"
    private const val EVENT_NAME_KEY = "eventName"
    private const val PROPERTIES_KEY = "properties"
    private const val CURRENT_PROGRESS_KEY = "currentProgress"

    private const val TAG: String = "CorGameStats"

    @JvmStatic
    val instance: CorGameStats = this

    @JvmStatic
    fun RecordEvent(eventName: String?, propertiesJson: String?): Boolean {
        Log.i(
            TAG,
            "operation=record_event stage=start eventName=${eventName ?: "<null>"} propertiesJsonLength=${propertiesJson?.length ?: 0}"
        )

        // Any failure gives false: a JSON parse error, a blank name, an unsupported property type
        // or a throwing client.
        return runCatching {
            val properties = parseProperties(propertiesJson)
            // A null name becomes an empty string, which buildEvent's blank check rejects.
            val playerGameEvent = buildEvent(
                eventName = eventName ?: "",
                properties = properties
            )

            getClient().recordEvent(playerGameEvent)
            Log.i(
                TAG,
                "operation=record_event stage=accepted eventName=$eventName propertyCount=${properties.length()}"
            )
        }
            .onFailure { error ->
                Log.e(TAG, "operation=record_event stage=failed eventName=$eventName", error)
            }
            .isSuccess
    }

    @JvmStatic
    fun RecordEvents(eventsJson: String?): Boolean {
        Log.i(
            TAG,
            "operation=record_events stage=start eventsJsonLength=${eventsJson?.length ?: 0}"
        )

        return runCatching {
            // A null input becomes an empty array, which then fails the require below, so
            // RecordEvents(null) returns false. An empty string still throws here.
            val eventsArray = JSONArray(eventsJson ?: "[]")
            val playerGameEvents = ArrayList<PlayerGameEvent>(eventsArray.length())
            Log.d(TAG, "operation=record_events stage=parsed eventCount=${eventsArray.length()}")

            repeat(eventsArray.length()) { index ->
                val eventObject = eventsArray.getJSONObject(index)
                // A missing eventName throws and aborts the whole batch, so none of its events are
                // recorded.
                val eventName = eventObject.getString(EVENT_NAME_KEY)
                // A missing properties entry, or one that is not an object, becomes an empty set.
                val properties = eventObject.optJSONObject(PROPERTIES_KEY) ?: JSONObject()
                playerGameEvents += buildEvent(
                    eventName = eventName,
                    properties = properties
                )
            }

            // Rejects an empty batch before the client is ever fetched.
            require(playerGameEvents.isNotEmpty()) { "At least one Game Stats event is required." }
            getClient().recordEvents(playerGameEvents)
            Log.i(
                TAG,
                "operation=record_events stage=accepted eventCount=${playerGameEvents.size}"
            )
        }
            .onFailure { error ->
                Log.e(TAG, "operation=record_events stage=failed", error)
            }
            .isSuccess
    }

    @JvmStatic
    fun RecordProgress(currentProgress: Long): Boolean = recordProgress(currentProgress)

    /**
     * A null is rejected here because recordProgress takes a non-null value.
     */
    @JvmStatic
    fun RecordProgress(currentProgress: String?): Boolean {
        if (currentProgress == null) {
            Log.e(TAG, "operation=record_progress stage=rejected reason=current_progress_null")
            return false
        }

        return recordProgress(currentProgress)
    }

    @JvmStatic
    fun RequestEventsUpload(): Boolean {
        Log.i(TAG, "operation=request_events_upload stage=start")

        return runCatching {
            getClient().requestEventsUpload()
            Log.i(TAG, "operation=request_events_upload stage=accepted")
        }
            .onFailure { error -> Log.e(TAG, "operation=request_events_upload stage=failed", error) }
            .isSuccess
    }

    private fun buildEvent(
        eventName: String,
        properties: JSONObject
    ): PlayerGameEvent {
        // Also catches the empty name that RecordEvent substitutes for null.
        require(eventName.isNotBlank()) { "Game Stats event name cannot be blank." }

        val builder = PlayerGameEvent.Builder(eventName)
        val keys = properties.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // For example, {"score": 5, "ratio": 0.5} adds score as long 5 and ratio as double
            // 0.5. Nested objects, arrays and JSONObject.NULL reach the else branch, and the whole
            // event fails.
            when (val value = properties.get(key)) {
                is Boolean -> builder.addProperty(key, value)
                // Integral values are stored as long, floating-point values as double
                is Byte, is Short, is Int, is Long -> builder.addProperty(key, (value as Number).toLong())
                is Float, is Double -> builder.addProperty(key, (value as Number).toDouble())
                is String -> builder.addProperty(key, value)
                else -> error("Unsupported value type for property '$key': ${value.javaClass.name}.")
            }
        }

        return builder.build()
    }

    private fun getClient(): GameStatsClient {
        Log.d(TAG, "operation=get_client stage=start")
        // Depends on whatever activity UnityApi.getCurrentActivity returns when called, since no
        // client is cached.
        return PlayGames.getGameStatsClient(UnityApi.getCurrentActivity())
    }

    private fun parseProperties(propertiesJson: String?): JSONObject {
        // Blank or null input counts as having no properties rather than as a parse error.
        return if (propertiesJson.isNullOrBlank()) {
            JSONObject()
        } else {
            JSONObject(propertiesJson)
        }
    }

    private fun recordProgress(currentProgress: Any): Boolean {
        Log.i(
            TAG,
            "operation=record_progress stage=start progressType=${currentProgress::class.java.simpleName}"
        )

        return runCatching {
            // Progress events always use the fixed name progressUpdate and store their value under
            // the currentProgress key.
            val builder = PlayerGameEvent.Builder(PROGRESS_EVENT_NAME)
            when (currentProgress) {
                is Long -> builder.addProperty(CURRENT_PROGRESS_KEY, currentProgress)
                is String -> builder.addProperty(CURRENT_PROGRESS_KEY, currentProgress)
                else -> error("Unsupported progress type: ${currentProgress::class.java.name}.")
            }

            // Both overloads end here as a single recorded event, and the accepted log runs only
            // after this call returns without throwing.
            getClient().recordEvent(builder.build())
            Log.i(
                TAG,
                "operation=record_progress stage=accepted progressType=${currentProgress::class.java.simpleName}"
            )
        }
            .onFailure { error ->
                Log.e(
                    TAG,
                    "operation=record_progress stage=failed progressType=${currentProgress::class.java.simpleName}",
                    error
                )
            }
            .isSuccess
    }
}
