@file:JvmName("UnrealBannerSettingsKt")

package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.ui.extensions.unsafeParseColor

// Non-positive numbers are treated as "not set"; only Float and Int are supported.
internal fun <T> optionalValueOrNull(value: T): T? = when (value) {
    // A null value is checked before the type tests, so it yields null rather than throwing.
    null -> null
    is Float -> if (value > 0f) value else null
    is Int -> if (value > 0) value else null
    else -> throw IllegalArgumentException(
        "[USERCENTRICS] error when parsing optional value $value - reason: unknown type"
    )
}

// Blank or missing input yields null; an invalid HEX value is reported as an error.
internal fun parseColor(hex: String?): Int? {
    // Blank strings such as " " are treated like missing input.
    return if (hex.isNullOrBlank()) null else try {
        unsafeParseColor(hex)
    } catch (e: Exception) {
        // The original exception is kept as the cause.
        throw IllegalArgumentException("[USERCENTRICS] error when parsing color with HEX<$hex>", e)
    }
}

@JvmName("optionalValueOrNullOf")
internal fun <T> T.optionalValueOrNull(): T? = optionalValueOrNull(this)

@JvmName("parseColorOf")
internal fun String?.parseColor(): Int? = parseColor(this)
