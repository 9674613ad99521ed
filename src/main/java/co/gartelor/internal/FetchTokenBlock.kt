/*
 * Fetches account messages, optionally after a cursor, and parses the response with
 * NotificationParser into a PollResult.
 */
package co.gartelor.internal

import java.net.URLEncoder

internal class FetchTokenBlock(
    private val afterCursor: String?,
    private val session: ApiConfig,
) {
    suspend operator fun invoke(): PollResult {
        val encoded = afterCursor?.let { cursor ->
            URLEncoder.encode(cursor, "UTF-8")
        }
        // A null cursor gives no query at all; otherwise the cursor is URL-encoded, so "a b"
        // becomes "?after=a+b".
        val query = if (encoded == null) "" else "?after=$encoded"
        return session.request(
            "/link-account/messages$query",
            HttpMethod.GET,
            NotificationParser
        )
    }
}
