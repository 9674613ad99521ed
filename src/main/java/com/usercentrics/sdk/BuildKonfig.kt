package com.usercentrics.sdk

/**
 * The SDK's build-time configuration. The monitoring DSN is blank: the SDK's own monitoring stays
 * off unless SdkMonitor is initialized with a DSN.
 */
internal object BuildKonfig {
    const val version = "1.0.0"
    const val sentry_dsn = ""
    const val sentry_environment = "production"
    const val sentry_crash_sample_rate = "0.001"
}

/**
 * The URL with https in place of http; other URLs stay as they are.
 */
internal fun String.forceHttps(): String = if (startsWith("http://")) "https://" + removePrefix("http://") else this
