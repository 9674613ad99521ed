package com.usercentrics.sdk.monitoring

/**
 * Sanitizes payloads before they are sent to the monitoring backend.
 *
 * Tags and breadcrumb messages are routed through here to enforce length limits.
 */
internal object MonitoringPayloadSanitizer {
    /** Max length for a breadcrumb message. */
    const val MAX_BREADCRUMB_LENGTH = 4096

    /** Max length for a filtered tag value. */
    private const val MAX_OTHER_TAG_VALUE = 2048

    /** Larger cap for controlled SDK diagnostic tags (identifiers / enums). */
    private const val MAX_SDK_DIAGNOSTIC_TAG_VALUE = 16_384

    /** SDK tags that may exceed [MAX_OTHER_TAG_VALUE] (IDs, enum names). */
    private val sdkDiagnosticTagKeys =
        setOf(
            "settings_id",
            "ruleset_id",
            "rule_set_id",
            "controller_id",
            "operation",
        )

    /** Max text length sent to the transport. */
    const val MAX_EXCEPTION_SUMMARY_CHARS = 512_000

    /**
     * Sanitizes a breadcrumb message by replacing newlines with spaces and truncating.
     */
    fun sanitizeBreadcrumbMessage(message: String): String {
        // Only '\n' is replaced, so a '\r' survives; the cut at 4096 chars comes after
        // replacement, and replacing keeps the length unchanged.
        return message
            .replace('\n', ' ')
            .take(MAX_BREADCRUMB_LENGTH)
    }

    /**
     * Returns a safe tag value, truncated to its per-key cap.
     */
    fun sanitizeTag(
        key: String,
        value: String,
    ): String {
        // Key matching ignores case, so "Settings_ID" gets the 16,384 cap; the key itself is
        // passed on unchanged.
        val normalized = key.lowercase()
        val maxLength =
            if (sdkDiagnosticTagKeys.contains(normalized)) {
                MAX_SDK_DIAGNOSTIC_TAG_VALUE
            } else {
                MAX_OTHER_TAG_VALUE
            }
        // take() returns the whole string when it is shorter than the cap, so short values are
        // untouched.
        return value.take(maxLength)
    }

    /**
     * Truncates a string to [MAX_EXCEPTION_SUMMARY_CHARS] for transport.
     */
    fun truncateForTransport(text: String): String = text.take(MAX_EXCEPTION_SUMMARY_CHARS)

    /**
     * Sanitizes all values in a tag map using [sanitizeTag].
     */
    fun sanitizeTags(tags: Map<String, String>): Map<String, String> = tags.mapValues { (key, value) -> sanitizeTag(key, value) }
}
