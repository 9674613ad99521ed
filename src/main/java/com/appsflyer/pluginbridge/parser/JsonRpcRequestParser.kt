package com.appsflyer.pluginbridge.parser

import org.json.JSONObject

/**
 * Null-safe JSONObject extension - returns null instead of false/empty string
 * when the key is missing or explicitly JSON null.
 */
internal fun org.json.JSONObject.optNullableBoolean(key: String): Boolean? =
    if (has(key) && !isNull(key)) optBoolean(key, false) else null

internal fun org.json.JSONObject.optNullableString(key: String): String? =
    if (has(key) && !isNull(key)) optString(key, "") else null

/**
 * A missing key, or a value that is not an array, yields an empty list instead of throwing.
 */
internal fun org.json.JSONObject.optStringList(key: String): List<String> {
    val arr = optJSONArray(key) ?: return emptyList()
    // Entries that are not strings are coerced by optString, and JSON null entries become the
    // fallback "", so the list length always equals the array length.
    return (0 until arr.length()).map { arr.optString(it, "") }
}
