package com.appsflyer.pluginbridge.parser

import org.json.JSONObject

/**
 * Null-safe JSONObject helper - returns null instead of false/empty string
 * when the key is missing or explicitly JSON null.
 */
internal fun optNullableBoolean(json: JSONObject, key: String): Boolean? =
    if (json.has(key) && !json.isNull(key)) json.optBoolean(key, false) else null

internal fun optNullableString(json: JSONObject, key: String): String? =
    if (json.has(key) && !json.isNull(key)) json.optString(key, "") else null

/**
 * A missing key, or a value that is not an array, yields an empty list instead of throwing.
 */
internal fun optStringList(json: JSONObject, key: String): List<String> {
    val arr = json.optJSONArray(key) ?: return emptyList()
    // Entries that are not strings are coerced by optString, and JSON null entries become the
    // fallback "", so the list length always equals the array length.
    return (0 until arr.length()).map { arr.optString(it, "") }
}
