// Stand-in for the consent SDK's servers (settings, rule sets, location: the vendor's, not to be had
// here): a small local HTTP server on 127.0.0.1. It serves the files beside it and the location it
// is told, and prints each request:
//   GET /settings/<id>   settings/<id>.json
//   GET /rulesets/<id>   rulesets/<id>.json: location ("US-CA", "US" or "default") -> rule
//   GET /location        {"countryCode":..,"regionCode":..}
//   GET /translations/<settings id>-<language>   translations/<id>.json: the settings' labels
//   POST /sessions/<controller id>, GET /sessions/<controller id>   a user's session, kept in memory
// The app finds it through its meta-data com.usercentrics.sdk.BASE_URL (http://127.0.0.1:8471).
package com.usercentrics.server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class UsercentricsServer @JvmOverloads constructor(port: Int = 0, private val root: File = File("stubs/usercentrics-server")) {
    @Volatile private var location = """{"countryCode":"DE","regionCode":"BY"}"""
    private val sessions = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trim('/').split('/')
            val body = when {
                path == listOf("location") -> location
                path.size == 2 && path[0] == "sessions" && exchange.requestMethod == "POST" ->
                    exchange.requestBody.bufferedReader().readText().also { sessions[path[1]] = it }
                path.size == 2 && path[0] == "sessions" -> sessions[path[1]]
                path.size == 2 && path[0] in FOLDERS && path[1].matches(ID) ->
                    File(root, "${path[0]}/${path[1]}.json").takeIf { it.isFile }?.readText()
                else -> null
            }
            val bytes = (body ?: "not found").toByteArray()
            println("usercentrics-server ${exchange.requestMethod} ${exchange.requestURI} ${if (body != null) 200 else 404}")
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body != null) 200 else 404, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun setLocation(countryCode: String, regionCode: String) {
        location = """{"countryCode":"$countryCode","regionCode":"$regionCode"}"""
    }

    fun stop() = server.stop(0)

    private companion object {
        val FOLDERS = setOf("settings", "rulesets", "translations")
        val ID = Regex("[A-Za-z0-9_-]+")
    }
}
