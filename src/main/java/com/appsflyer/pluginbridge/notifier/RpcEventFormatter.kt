package com.appsflyer.pluginbridge.notifier

import com.appsflyer.pluginbridge.model.RpcEvent
import org.json.JSONArray
import org.json.JSONObject

object RpcEventFormatter {

    // Maps, lists and null become org.json values; anything other than strings, numbers and booleans is stringified.
    private fun convertToJson(value: Any?): Any = when (value) {
        // Null maps to JSONObject.NULL because put() with a plain null removes the key, so the
        // "data" field would vanish.
        null          -> JSONObject.NULL
        is Map<*, *>  -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), convertToJson(v)) } }
        is List<*>    -> JSONArray().apply { value.forEach { put(convertToJson(it)) } }
        is String,
        is Number,
        is Boolean    -> value
        else          -> value.toString()
    }

    /**
     * Builds the JSON payload string for an event.
     *
     * @param eventName the event name to embed in the payload
     * @param data      optional data value to embed
     * @return JSON string with the event, data, timestamp and origin fields
     */
    fun formatEvent(eventName: String, data: Any?): String {
        // Timestamp and origin come from the RpcEvent instance, so each call stamps its own time.
        val event = RpcEvent(event = eventName, data = data)
        return JSONObject().apply {
            put("event", event.event)
            // Nested maps and lists convert recursively, with map keys stringified, e.g. mapOf(1
            // to listOf(null)) gives {"1":[null]}.
            put("data", convertToJson(event.data))
            put("timestamp", event.timestamp)
            put("origin", event.origin)
        }.toString()
    }
}
