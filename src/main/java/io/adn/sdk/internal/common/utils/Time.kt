package io.adn.sdk.internal.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private fun format(date: Date, timeZone: TimeZone, pattern: String): String =
    SimpleDateFormat(pattern, Locale.US).apply { this.timeZone = timeZone }.format(date)

/** ISO-8601 date in UTC, e.g. 2024-05-01T10:00:00.000Z. */
internal fun utcDate(date: Date): String = format(date, TimeZone.getTimeZone("UTC"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

internal fun utcNow(): String = utcDate(Date())

/** ISO-8601 date in the device's time zone, with its offset. */
internal fun now(): String = format(Date(), TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

/** Seconds since [startMs]. */
internal fun durationSecond(startMs: Long): Double = (System.currentTimeMillis() - startMs) / 1000.0
