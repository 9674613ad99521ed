// Stand-in for the attribution SDK's JSON helpers (AppsFlyer's JsonUtils; see
// stubs/java/com/appsflyer/AppsFlyerLib.kt): JSON objects to maps, nested objects and arrays to maps
// and lists, JSON nulls left out.
package com.appsflyer.sdk_base.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any> =
        json.keys().asSequence().mapNotNull { key -> value(json.get(key))?.let { key to it } }.toMap()

    @JvmStatic
    fun toStringMap(json: JSONObject): Map<String, String> =
        json.keys().asSequence().filterNot(json::isNull).associateWith(json::optString)

    private fun value(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).mapNotNull { value(value.get(it)) }
        else -> value
    }
}
