// Stand-in for the ad SDK's servers (remote init config, diagnostics and publisher-signals
// collectors, script hosts, the ads' asset hosts and trackers), which are ad services and not
// here: a local HTTP server on 127.0.0.1 that answers the remote config with the config it is
// given, serves the files it is given and those of its folder (stubs/ad-servers: the images,
// videos and pages an ad payload names, on any host), answers 200 to the collectors and to
// trackers (paths under /track/), never answers under /hang/ (until it stops), and keeps every
// request it receives. The SDK reaches it through its own hook, AdnSdk's custom HTTP engine:
// engine() rewrites each request to this server and keeps the original host in the X-Adn-Host
// header; the video player reaches it at its own address (url()).
package io.adn.stubs

import com.sun.net.httpserver.HttpServer
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import okhttp3.Interceptor

class AdServers(
    private val remoteConfigJson: String,
    private val files: Map<String, String> = emptyMap(),
    private val root: File = File("stubs/ad-servers"),
) : AutoCloseable {
    data class Received(val method: String, val host: String, val path: String, val body: String) {
        override fun toString(): String = "$method $host$path $body".trimEnd()
    }

    val received: MutableList<Received> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = server.address.port
    private val stopped = CountDownLatch(1)

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            val host = exchange.requestHeaders.getFirst("X-Adn-Host") ?: exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
            val path = exchange.requestURI.path
            val query = exchange.requestURI.rawQuery?.let { "?$it" }.orEmpty()
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            received += Received(exchange.requestMethod, host, path + query, body)
            if (path.startsWith("/hang/")) stopped.await()
            val (status, bytes) = when {
                path == "/v1/init" -> 200 to remoteConfigJson.toByteArray()
                path == "/sdk" || path == "/sdk-signals" || path.startsWith("/track/") -> 200 to ByteArray(0)
                else -> (files["$host$path"]?.toByteArray() ?: File(root, path).takeIf { it.isFile }?.readBytes())
                    ?.let { 200 to it } ?: (404 to ByteArray(0))
            }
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

    /** This server's address of [path], for clients that don't take the SDK's engine. */
    fun url(path: String) = "http://127.0.0.1:$port$path"

    /** Requests to [path], in arrival order. */
    fun requests(path: String): List<Received> = received.filter { it.path == path }

    override fun close() {
        stopped.countDown()
        server.stop(0)
        (server.executor as java.util.concurrent.ExecutorService).shutdown()
    }
}
