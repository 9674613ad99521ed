package com.usercentrics.sdk.monitoring

import com.usercentrics.sdk.BuildKonfig

/**
 * Build-time Sentry client sample rate for crash events.
 *
 * Parsed once. Invalid values fall back to [DEFAULT_CRASH_EVENT_SAMPLE_RATE].
 */
internal val CRASH_EVENT_SAMPLE_RATE: Double =
    parseCrashSampleRate(BuildKonfig.sentry_crash_sample_rate)

/** Parses `sentry_crash_sample_rate` text into a double; safe SDK default on invalid values. */
internal fun parseCrashSampleRate(raw: String): Double {
    // Blank, non-numeric or out-of-range text such as "1.5" or "-0.1" falls back to 0.001; both
    // bounds 0.0 and 1.0 are accepted.
    val parsed = raw.trim().toDoubleOrNull()
    return if (parsed != null && parsed in 0.0..1.0) parsed else DEFAULT_CRASH_EVENT_SAMPLE_RATE
}

/** Build-time Sentry environment (`sentry_environment`), trimmed; empty falls back to the default. */
internal val CRASH_EVENT_ENVIRONMENT: String =
    BuildKonfig.sentry_environment.trim().ifEmpty { DEFAULT_CRASH_EVENT_ENVIRONMENT }

/**
 * 0.001 keeps about one crash event in a thousand.
 */
internal const val DEFAULT_CRASH_EVENT_SAMPLE_RATE: Double = 0.001
internal const val DEFAULT_CRASH_EVENT_ENVIRONMENT: String = "production"
