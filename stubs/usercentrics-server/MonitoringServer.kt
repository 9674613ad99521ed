// Stand-in for the consent SDK's monitoring backend (a Sentry server, the vendor's, not to be had
// here): a local HTTP server on 127.0.0.1 that takes the Sentry envelopes the SDK's monitor posts
// (POST /api/<project>/envelope/, gzip or plain), prints each item (without stack frames) and
// keeps them.
// Its dsn points the SDK's monitor at it: SdkMonitor.initialize(dsn, release, environment, rate).
package com.usercentrics.server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

class MonitoringServer {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The envelopes' items (event JSON and the like), in the order received. */
    val items = CopyOnWriteArrayList<String>()

    val dsn get() = "http://public@127.0.0.1:${server.address.port}/1"

    init {
        server.createContext("/") { exchange ->
            val input = exchange.requestBody.let {
                if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
            }
            // An envelope is a header line, then for each item a header line and its payload line.
            val lines = input.bufferedReader().readLines().drop(1)
            lines.chunked(2).mapNotNull { it.getOrNull(1) }.forEach {
                println("monitoring-server ${exchange.requestURI.path} ${it.replace(FRAMES, "\"frames\":[…]")}")
                items += it
            }
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private companion object {
        /** Stack frames are left out of what is printed. */
        val FRAMES = Regex("\"frames\":\\[[^]]*]")
    }
}
