/*
 * Header lookup over the connection; a missing field returns null.
 */
package co.gartelor.internal

import java.net.HttpURLConnection

internal class ResponseHeaderLookup(private val connection: HttpURLConnection) : (String) -> String? {
    override fun invoke(name: String) = connection.getHeaderField(name)
}
