package com.usercentrics.sdk.monitoring

import io.sentry.Breadcrumb
import io.sentry.Hub
import io.sentry.SentryEvent
import io.sentry.SentryOptions

/**
 * Internal wrapper around a dedicated Sentry [Hub].
 *
 * All payloads are sanitized before transmission: tags, breadcrumbs, and exception
 * tags are trimmed to safe lengths, and `beforeSend` drops user, request and server name.
 */
internal object SdkMonitor {
    private var hub: Hub? = null
    private val lock = Any()

    /**
     * Runs on every outgoing event through beforeSend, on top of isSendDefaultPii = false.
     */
    private fun scrubOutboundEvent(event: SentryEvent) {
        event.user = null
        event.request = null
        event.serverName = null
    }

    /**
     * Initializes the monitoring hub. No-op if already initialized or [dsn] is blank.
     */
    fun initialize(
        dsn: String,
        release: String,
        environment: String,
        sampleRate: Double,
    ) {
        // The lock makes concurrent initialize calls create at most one hub; later calls keep the
        // first configuration, including its sample rate.
        synchronized(lock) {
            if (hub != null) return
            // A blank DSN leaves hub null, so every other call silently does nothing.
            if (dsn.isBlank()) return

            val options =
                SentryOptions().apply {
                    this.dsn = dsn
                    this.release = release
                    this.environment = environment
                    this.sampleRate = sampleRate
                    this.isDebug = false
                    this.isSendDefaultPii = false
                    this.beforeSend =
                        SentryOptions.BeforeSendCallback { event, _ ->
                            scrubOutboundEvent(event)
                            // Returning the event rather than null means scrubbed events are still
                            // sent.
                            event
                        }
                }
            hub = Hub(options)
        }
    }

    /**
     * Sanitizes and sets a tag on the monitoring scope.
     */
    fun setTag(
        key: String,
        value: String,
    ) {
        // The hub is read under the lock but used outside it, so a concurrent close may leave h
        // pointing at a closed hub.
        val h = synchronized(lock) { hub } ?: return
        val safe = MonitoringPayloadSanitizer.sanitizeTag(key, value)
        // The tag is stored under the original key; only the value is truncated.
        h.configureScope { scope -> scope.setTag(key, safe) }
    }

    /**
     * Adds a breadcrumb with a sanitized message.
     */
    fun addBreadcrumb(
        message: String,
        category: String,
    ) {
        val h = synchronized(lock) { hub } ?: return
        h.addBreadcrumb(
            Breadcrumb().apply {
                this.message = MonitoringPayloadSanitizer.sanitizeBreadcrumbMessage(message)
                this.category = category
            },
        )
    }

    /**
     * Captures [throwable] with the given [context] tags sanitized before transmission.
     */
    fun captureException(
        throwable: Throwable,
        context: Map<String, String>,
    ) {
        val h = synchronized(lock) { hub } ?: return
        val sanitized = MonitoringPayloadSanitizer.sanitizeTags(context)
        // With no context tags, the overload without a scope callback is used.
        if (sanitized.isEmpty()) {
            h.captureException(throwable)
        } else {
            // These tags are set only on the scope for this capture.
            h.captureException(throwable) { scope -> sanitized.forEach { (k, v) -> scope.setTag(k, v) } }
        }
    }

    /**
     * Closes the monitoring hub.
     */
    fun close() {
        synchronized(lock) {
            // Clearing hub after close lets a later initialize build a fresh hub.
            hub?.close()
            hub = null
        }
    }

    /**
     * Test-only: whether the singleton hub was created by [initialize].
     */
    fun isInitializedForTesting(): Boolean = synchronized(lock) { hub != null }

    /**
     * Test-only: configured [SentryOptions.sampleRate], or null before [initialize].
     */
    internal fun sampleRateForTesting(): Double? = synchronized(lock) { hub?.options?.sampleRate }
}
