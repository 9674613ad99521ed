/*
 * Value conversions used across the SDK: byte counts to megabytes, fractions to percentages, MD5
 * digests as hex, Base64 encoding, and loose parsing of ints.
 */
package io.adn.sdk.internal.common.utils

import android.util.Base64
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

private const val BYTE_UNSIGNED_MASK = 0xFF
private const val BYTE_HEX_LENGTH = 2
private const val BYTE_UPPER_SHIFT = 4
private const val BYTE_LOWER_MASK = 0x0F
private const val ByteSize = 1024

internal const val SECOND_MILLIS = 1000L

/**
 * Converts a long to megabytes, rounded to two decimal places. Example: 151.2.
 */
internal fun Long.toMegabytes(): Double {
    // Divides by 1024 * 1024, so 1572864 bytes gives 1.5; rounding after multiplying by 100 and
    // dividing back keeps two decimals.
    val megaBytes = this / (ByteSize * ByteSize).toDouble()
    return kotlin.math.round(megaBytes * 100) / 100
}

/**
 * Rounds to a whole percent, so 0.256f gives 26.
 */
internal fun Float.toPercentage(): Int = kotlin.math.round(this * 100.0).toInt()

internal fun Boolean.toInt() = if (this) 1 else 0

internal fun String.toMD5(): String {
    val digestor = MessageDigest.getInstance("MD5")
    digestor.update(toByteArray())
    return digestor.digest().toHex()
}

private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

internal fun ByteArray.toHex(): String {
    val hexChars = CharArray(BYTE_HEX_LENGTH * this.size)
    for (j in this.indices) {
        val b = this[j].toInt()
        // Masking reads the signed byte as 0..255, so -1 becomes 255 and prints as FF instead of
        // giving a negative index.
        val v = b and BYTE_UNSIGNED_MASK
        hexChars[j * BYTE_HEX_LENGTH] = HEX_ARRAY[v ushr BYTE_UPPER_SHIFT]
        hexChars[j * BYTE_HEX_LENGTH + 1] = HEX_ARRAY[v and BYTE_LOWER_MASK]
    }
    return String(hexChars)
}

/**
 * Strings that are not valid integers, and values of any other type, give null.
 */
fun Any?.asIntOrNull() = when (this) {
    is Int -> this
    is String -> toIntOrNull()
    else -> null
}

internal fun randomUUID() = UUID.randomUUID().toString()

internal fun JSONObject.toBase64(): String = this.toString().toByteArray()
    .toBase64()

internal fun ByteArray.toBase64(): String =
    Base64.encodeToString(this, Base64.NO_WRAP)
