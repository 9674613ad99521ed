/*
 * Checks that the game-stats bridge turns JSON from the game into recorded events and prints what
 * it sends, which printed captures. Each record call returns true when it accepts its input.
 * Progress is recorded as a progressUpdate event carrying currentProgress. An upload request
 * reports how many events were recorded before it.
 */
package com.zalvaza.gameStats

import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.printed
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CorGameStatsTest {
    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun recordsEventsAndProgressAndUploadsThem() {
        val sent = printed {
            assertEquals(true, CorGameStats.RecordEvent("level_complete", """{"level": 3, "time": 41.5, "perfect": true, "mode": "hard"}"""))
            assertEquals(true, CorGameStats.RecordEvents("""[{"eventName": "shop_open"}, {"eventName": "buy", "properties": {"item": "sword"}}]"""))
            assertEquals(true, CorGameStats.RecordProgress(42L))
            assertEquals(true, CorGameStats.RecordProgress("chapter 2"))
            assertEquals(true, CorGameStats.RequestEventsUpload())
        }
        // Numbers, booleans and strings in the properties come out flat, in their given order. An
        // event without properties prints an empty map. The upload counts all five events, both
        // progress events included.
        assertEquals("""
            PlayGames recordEvent level_complete {level=3, time=41.5, perfect=true, mode=hard}
            PlayGames recordEvent shop_open {}
            PlayGames recordEvent buy {item=sword}
            PlayGames recordEvent progressUpdate {currentProgress=42}
            PlayGames recordEvent progressUpdate {currentProgress=chapter 2}
            PlayGames requestEventsUpload 5 events
            """.trimIndent() + "\n", sent)
    }

    @Test
    fun badEventsAreRefusedAndNothingIsSent() {
        // Each refused call returns false and prints nothing. The cases are a blank name, text
        // that is not JSON, a nested object as a property value, an empty array, and a batch with
        // one empty name. That last case rejects the whole batch, including its valid first event.
        assertEquals("", printed {
            assertEquals(false, CorGameStats.RecordEvent(" ", "{}"))
            assertEquals(false, CorGameStats.RecordEvent("level_complete", "not json"))
            assertEquals(false, CorGameStats.RecordEvent("level_complete", """{"level": {"id": 3}}"""))
            assertEquals(false, CorGameStats.RecordEvents("[]"))
            assertEquals(false, CorGameStats.RecordEvents("""[{"eventName": "ok"}, {"eventName": ""}]"""))
        })
    }
}
