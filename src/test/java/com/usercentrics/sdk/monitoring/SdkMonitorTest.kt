/*
 * Tests of the `SdkMonitor` singleton against a local `MonitoringServer` that records the items it
 * receives. They check that a blank DSN keeps the monitor uninitialized. They check the length
 * caps on tags, context and breadcrumbs, and that the event has no server name or user. They also
 * check that the crash sample rate parser falls back outside 0 to 1.
 */
package com.usercentrics.sdk.monitoring

import com.usercentrics.server.MonitoringServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SdkMonitorTest {
    private val server = MonitoringServer()

    @After
    fun stop() {
        // Closing the singleton before stopping the server keeps one test's initialized monitor
        // from leaking into the next.
        SdkMonitor.close()
        server.stop()
    }

    @Test
    fun aBlankDsnKeepsTheMonitorInert() {
        // A DSN of only whitespace counts as blank, so the capture that follows sends nothing.
        SdkMonitor.initialize(" ", "1.0.0", "test", 1.0)
        SdkMonitor.captureException(IllegalStateException("boom"), mapOf("operation" to "initialize"))
        assertFalse(SdkMonitor.isInitializedForTesting())
    }

    @Test
    fun theLocalServerReceivesTheEventWithItsTagsCappedAndNoPersonalData() {
        SdkMonitor.initialize(server.dsn, "1.0.0", "test", 1.0)
        SdkMonitor.setTag("settings_id", "s".repeat(20_000))
        SdkMonitor.addBreadcrumb("first line\nsecond line" + "b".repeat(5_000), "lifecycle")
        SdkMonitor.captureException(IllegalStateException("boom"), mapOf("Operation" to "o".repeat(20_000), "note" to "n".repeat(5_000)))
        // Polls up to 3,000 times at 10 ms without failing. If nothing arrives, the `single` call
        // below is what fails.
        repeat(3_000) { if (server.items.isEmpty()) Thread.sleep(10) }

        val event = Json.parseToJsonElement(server.items.single { "\"exception\"" in it }).jsonObject
        val tags = event.getValue("tags").jsonObject
        // Tags are cut to 16,384 characters. The context entry "Operation" keeps that cap, while
        // the other context entry, "note", is cut to 2,048.
        assertEquals(16_384, tags.getValue("settings_id").jsonPrimitive.content.length)
        assertEquals(16_384, tags.getValue("Operation").jsonPrimitive.content.length)
        assertEquals(2_048, tags.getValue("note").jsonPrimitive.content.length)
        // Extracts the breadcrumb message from just after "first line" up to the next quote. The
        // newline must arrive as a space, and the whole message is capped at 4,096 characters, so
        // 4,086 remain after the prefix.
        val breadcrumb = event.toString().substringAfter("\"message\":\"first line").substringBefore('"')
        assertEquals(4_096 - "first line".length, breadcrumb.length)
        assertTrue(breadcrumb.startsWith(" second line"))
        assertNull(event["server_name"])
        assertNull(event["user"])
        assertEquals("test", event.getValue("environment").jsonPrimitive.content)
    }

    @Test
    fun theCrashSampleRateFallsBackOutsideZeroToOne() {
        // Surrounding whitespace is trimmed and 1 is accepted. A value above 1 or one that is not
        // a number falls back to the default.
        assertEquals(0.25, parseCrashSampleRate(" 0.25 "), 0.0)
        assertEquals(1.0, parseCrashSampleRate("1"), 0.0)
        assertEquals(DEFAULT_CRASH_EVENT_SAMPLE_RATE, parseCrashSampleRate("1.5"), 0.0)
        assertEquals(DEFAULT_CRASH_EVENT_SAMPLE_RATE, parseCrashSampleRate("often"), 0.0)
    }
}
