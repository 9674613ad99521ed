// Stand-in for the link SDK's backend (a server that can't be had): a small local HTTP server for
// the four calls the SDK makes, answering from state it keeps, which a run or a test changes.
// start() points the SDK at it through the SDK's own stored setting (endpointsBaseUrl).
package co.gartelor.server

import android.content.Context
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object LinkServer {
    private var server: HttpServer? = null

    /** The linking strategy GET /link-account/config answers ("system_browser" or "webview"). */
    @Volatile var linkingStrategy = "system_browser"

    /** The account state GET /link-account/state answers. */
    @Volatile private var state: JsonObject = buildJsonObject { put("status", "not_available"); put("reason", "unknown") }

    /** The message stream: entries in order; `next` is the count delivered. */
    private val messages = ArrayList<JsonObject>()

    /** The tracking events received by POST /user_event_tracking/user_events. */
    val events = ArrayList<JsonObject>()

    /** The requests answered so far: method, path after the version, query. */
    val requests = ArrayList<String>()

    /** Error answers (status, Retry-After seconds or 0) for the next requests, in order. */
    private val failures = ArrayDeque<Pair<Int, Int>>()

    /** Starts the server (once) and writes its address as the SDK's stored endpointsBaseUrl. */
    @JvmStatic
    fun start(context: Context): String {
        val http = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> answer(exchange) }
            it.start()
            server = it
        }
        val base = "http://127.0.0.1:${http.address.port}"
        val settings = File(context.filesDir, "datastore/link_sdk_preferences.json")
        settings.parentFile?.mkdirs()
        settings.writeText(buildJsonObject { put("endpointsBaseUrl", base); put("apiVersion", "v1") }.toString())
        return base
    }

    /** Forgets all state: not available, no messages, no events, no failures. */
    @Synchronized
    fun reset() {
        linkingStrategy = "system_browser"
        notAvailable("unknown")
        messages.clear()
        events.clear()
        requests.clear()
        failures.clear()
    }

    fun eligible(url: String) {
        state = buildJsonObject { put("status", "eligible"); put("url", url) }
    }

    fun linked(linkedAt: String, rewardHubUrl: String?, offerUrl: String?) {
        state = buildJsonObject {
            put("status", "linked")
            put("linkedAt", linkedAt)
            put("offer", buildJsonObject { put("id", 1); put("token", "offer-token") })
            put("rewardHubUrl", rewardHubUrl)
            put("offerUrl", offerUrl)
        }
    }

    fun blocked(reason: String) {
        state = buildJsonObject { put("status", "blocked"); put("reason", reason) }
    }

    fun notAvailable(reason: String) {
        state = buildJsonObject { put("status", "not_available"); put("reason", reason) }
    }

    @Synchronized
    fun notification(id: String, title: String, body: String, display: String) {
        messages += buildJsonObject {
            put("type", "notification"); put("id", id); put("title", title); put("body", body)
            put("timestamp", Instant.now().toString()); put("display", display)
        }
    }

    @Synchronized
    fun rewardGrant(id: String, code: String, amount: Double) {
        messages += buildJsonObject {
            put("type", "reward_grant"); put("id", id); put("timestamp", Instant.now().toString())
            put("rewards", buildJsonArray { add(buildJsonObject { put("amount", amount); put("code", code) }) })
        }
    }

    /** The next request is answered with [status] (and Retry-After [retryAfter] s unless 0). */
    @Synchronized
    fun failNext(status: Int, retryAfter: Int) {
        failures.addLast(status to retryAfter)
    }

    /** The event types received so far, in order. */
    @Synchronized
    fun eventTypes(): List<String> = events.map { it.getValue("eventType").jsonPrimitive.content }

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.substringAfter("/v1")
        requests += "${exchange.requestMethod} $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val failure = failures.removeFirstOrNull()
        val (status, body) = when {
            failure != null -> {
                if (failure.second > 0) exchange.responseHeaders.add("Retry-After", failure.second.toString())
                failure.first to buildJsonObject {
                    put("statusCode", failure.first); put("timestamp", Instant.now().toString()); put("path", path)
                    put("message", "Stand-in failure ${failure.first}")
                }.toString()
            }
            path == "/link-account/config" ->
                200 to buildJsonObject {
                    put("linkingStrategy", linkingStrategy)
                    put("opportunisticIdCollection", buildJsonObject { put("advertisingIds", true); put("vendorIds", true) })
                }.toString()
            path == "/link-account/state" -> 200 to state.toString()
            path == "/link-account/messages" -> {
                val after = exchange.requestURI.rawQuery?.substringAfter("after=")?.let { URLDecoder.decode(it, "UTF-8") }
                val from = after?.toIntOrNull() ?: 0
                200 to buildJsonObject {
                    put("messages", buildJsonArray { messages.drop(from).forEach { add(it) } })
                    put("next", messages.size.toString())
                }.toString()
            }
            path == "/user_event_tracking/user_events" -> {
                val received = Json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject.getValue("events").jsonArray
                received.forEach { events += it.jsonObject }
                println("LinkServer received ${received.size} event(s): " + received.joinToString { it.jsonObject.getValue("eventType").jsonPrimitive.content + it.jsonObject.getValue("payload") })
                200 to "{}"
            }
            else -> 404 to buildJsonObject { put("statusCode", 404); put("message", "Not found"); put("path", path) }.toString()
        }
        println("LinkServer ${exchange.requestMethod} ${exchange.requestURI} -> $status")
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
