// Stand-in for the ad SDK's servers (remote init config, diagnostics and publisher-signals
// collectors, script hosts), which are ad services and not here: a local HTTP server on
// 127.0.0.1 that answers the remote config with the config it is given, serves the files it is
// given, answers 200 to the collectors, and keeps every request it receives. The SDK reaches it
// through its own hook, AdnSdk's custom HTTP engine: engine() rewrites each https request to this
// server and keeps the original host in the X-Adn-Host header.
package io.adn.stubs

import com.sun.net.httpserver.HttpServer
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor

class AdServers(
    private val remoteConfigJson: String,
    private val files: Map<String, String> = emptyMap(),
) : AutoCloseable {
    data class Received(val method: String, val host: String, val path: String, val body: String) {
        override fun toString(): String = "$method $host$path $body".trimEnd()
    }

    val received: MutableList<Received> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val host = exchange.requestHeaders.getFirst("X-Adn-Host") ?: exchange.requestHeaders.getFirst("Host").orEmpty()
            val path = exchange.requestURI.path
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            received += Received(exchange.requestMethod, host, path, body)
            val (status, answer) = when {
                path == "/v1/init" -> 200 to remoteConfigJson
                path == "/sdk" || path == "/sdk-signals" -> 200 to ""
                else -> files["$host$path"]?.let { 200 to it } ?: (404 to "")
            }
            val bytes = answer.toByteArray()
            if (path == "/v1/init") exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        server.start()
    }

    /** The ktor engine to give AdnSdk (injectCustomHttpClient): every request goes to this server. */
    fun engine(): HttpClientEngine = OkHttp.create {
        addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val url = request.url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
            chain.proceed(request.newBuilder().url(url).header("X-Adn-Host", request.url.host).build())
        })
    }

    /** Requests to [path], in arrival order. */
    fun requests(path: String): List<Received> = received.filter { it.path == path }

    override fun close() = server.stop(0)
}
