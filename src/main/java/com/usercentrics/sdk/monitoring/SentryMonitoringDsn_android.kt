package com.usercentrics.sdk.monitoring

import com.usercentrics.sdk.BuildKonfig

/**
 * Android target: DSN from the generated build config.
 */
internal fun sentryMonitoringDsn(): String = BuildKonfig.sentry_dsn
