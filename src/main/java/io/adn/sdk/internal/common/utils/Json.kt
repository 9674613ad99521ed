package io.adn.sdk.internal.common.utils

import kotlinx.serialization.json.Json
import org.json.JSONObject

internal fun createSdkJson(): Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}

internal fun JSONObject.putIfNotNull(key: String, value: Any?) {
    if (value != null) put(key, value)
}

/** Copies every key of [other] into this object; [other] wins on a shared key. */
internal fun JSONObject.mergeWith(other: JSONObject): JSONObject = apply {
    other.keys().forEach { key -> put(key, other.get(key)) }
}

internal fun List<String>?.isNotEmptyOrBlank(): Boolean = !isNullOrEmpty() && any { it.isNotBlank() }
