/*
 * Reads the named response header from the connection, or null when absent.
 */
package co.gartelor.internal

import java.net.HttpURLConnection

internal class ResponseHeaderReader(private val connection: HttpURLConnection) : (String) -> String? {
    override fun invoke(name: String): String? = connection.getHeaderField(name)
}
