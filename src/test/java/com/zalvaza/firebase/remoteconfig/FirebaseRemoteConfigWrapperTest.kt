/*
 * Drives the remote-config wrapper end to end against a local server that serves a JSON file, with
 * each callback toward Unity recorded by a proxy whose await returns that callback's arguments.
 * The listener must be set and initialize must succeed before any fetch. The single test then
 * checks a forced fetch, an update pushed after the file is rewritten, a non-forced fetch that
 * returns the new values, and a forced fetch that fails once the server stops.
 */
package com.zalvaza.firebase.remoteconfig

import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.ProxyCalls
import com.unity3d.host.RemoteConfigServer
import com.zalvaza.firebase.remoteconfig.serialization.ConfigEntry
import com.zalvaza.firebase.remoteconfig.serialization.FetchData
import com.zalvaza.firebase.remoteconfig.unityproxy.JavaNativeProxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FirebaseRemoteConfigWrapperTest {
    @Test
    fun fetchesTheServersValuesHearsItsChangesAndFailsWithoutIt() {
        val file = File.createTempFile("remote-config", ".json").apply { writeText("""{"greeting": "hello", "coins": "100"}""") }
        val server = RemoteConfigServer(file).start()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val unity = ProxyCalls()
        FirebaseRemoteConfigWrapper.unityProxyListener = unity.of(JavaNativeProxy::class.java)
        FirebaseRemoteConfigWrapper.initialize(0)
        unity.await("InitializeSucceeded")

        FirebaseRemoteConfigWrapper.fetch(true)
        val fetched = unity.await("FetchSucceeded")[0] as FetchData
        assertEquals(setOf(ConfigEntry("greeting", "hello"), ConfigEntry("coins", "100")), fetched.changedEntries.toSet())

        // Without this clear, the await for FetchSucceeded below could be answered by the first
        // fetch's record, whose entries hold both keys.
        unity.calls.clear()
        file.writeText("""{"greeting": "hi"}""")
        val update = unity.await("UpdateValues")[0] as FetchData
        // Rewriting the file with greeting alone, with no fetch call in between, yields one
        // changed entry and coins among the removed keys.
        assertEquals(listOf(ConfigEntry("greeting", "hi")) to listOf("coins"), update.changedEntries to update.removedEntries)
        FirebaseRemoteConfigWrapper.fetch(false)
        assertEquals(listOf(ConfigEntry("greeting", "hi")), (unity.await("FetchSucceeded")[0] as FetchData).changedEntries)

        server.stop()
        FirebaseRemoteConfigWrapper.fetch(true)
        unity.await("FetchFailed")
    }
}
