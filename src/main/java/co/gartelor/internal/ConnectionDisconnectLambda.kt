/*
 * Disconnects the wrapped HTTP connection when invoked, ignoring any throwable it receives.
 */
package co.gartelor.internal

import java.net.HttpURLConnection

internal class ConnectionDisconnectLambda(
    private val connection: HttpURLConnection,
) : Function1<Throwable?, Unit> {
    override operator fun invoke(p1: Throwable?) {
        connection.disconnect()
    }
}
