// Stand-in for Firebase's servers (Installations and Remote Config, which can't be reached from
// here): a small local HTTP server that answers a Remote Config fetch with the keys and values of a
// JSON file ({"key": "value", ...}, read again at each fetch; a new content is a new template
// version), and tells the real-time listeners' stream when the file changes. start() routes
// https://*.googleapis.com to it, JVM-wide, through a URL handler; other https URLs go on as before.
package com.unity3d.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.UUID
import java.util.concurrent.Executors

class RemoteConfigServer(var file: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var served: String? = null
    private var version = 0
    @Volatile private var running = true

    init {
        server.createContext("/") { exchange ->
            val request = exchange.requestBody.readBytes().decodeToString()
            val path = exchange.requestURI.path
            val answer = when {
                path.endsWith("/installations") -> {
                    val fid = Regex("\"fid\"\\s*:\\s*\"([^\"]+)\"").find(request)?.groupValues?.get(1) ?: UUID.randomUUID().toString()
                    """{"name":"${path.removePrefix("/v1/")}/$fid","fid":"$fid","refreshToken":"refresh-$fid","authToken":${token()}}"""
                }
                path.endsWith("/authTokens:generate") -> token()
                path.endsWith(":streamFetchInvalidations") -> return@createContext stream(exchange)
                path.endsWith(":fetch") -> synchronized(this) {
                    val entries = file.readText().trim()
                    if (entries != served) { served = entries; version++ }
                    """{"entries":$entries,"state":"UPDATE","templateVersion":"$version"}"""
                }
                else -> null
            }
            val bytes = (answer ?: "{}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** Keeps the stream open while the server runs; a changed file is announced as the next template version. */
    private fun stream(exchange: HttpExchange) {
        exchange.sendResponseHeaders(200, 0)
        var announced: String? = null
        exchange.responseBody.use { out ->
            while (running) {
                val entries = file.readText().trim()
                synchronized(this) {
                    if (served != null && entries != served && entries != announced) {
                        announced = entries
                        out.write("{\"latestTemplateVersionNumber\": ${version + 1}}\n".toByteArray())
                        out.flush()
                    }
                }
                Thread.sleep(100)
            }
        }
    }

    private fun token() = """{"token":"token-${UUID.randomUUID()}","expiresIn":"604800s"}"""

    fun start(): RemoteConfigServer {
        server.executor = Executors.newCachedThreadPool()
        server.start()
        System.setProperty(PORT, server.address.port.toString())
        route()
        return this
    }

    fun stop() {
        running = false
        server.stop(0)
    }

    companion object {
        private const val PORT = "remoteconfig.port"

        /** Sends https URLs of googleapis.com hosts to the port in the system property remoteconfig.port. */
        @Synchronized
        private fun route() {
            val https = URL("https://localhost/") // keeps the JVM's own https handler
            try {
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(url: URL): URLConnection =
                            if (!url.host.endsWith(".googleapis.com")) URL(https, url.toExternalForm()).openConnection()
                            // Android's connection, unlike the JVM's, lets a POST write its body without doOutput
                            else URL("http", "127.0.0.1", System.getProperty(PORT).toInt(), url.file).openConnection().apply { doOutput = true }
                    }
                }
            } catch (alreadyRouted: Error) {
                // set before (by an earlier start in this JVM): it reads the port property each time
            }
        }
    }
}
