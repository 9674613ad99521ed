/*
 * Accepts a URL only if it parses, uses https, and its lowercased host equals or ends with a
 * TrustedDomains entry; exceptions yield false.
 */
package co.gartelor.internal

import java.net.URI

object UrlValidator {
  fun isAllowedHttpsUrl(url: String): Boolean {
    return try {
      val uri = URI(url)
      val host = uri.host?.lowercase()
      uri.scheme.equals("https", ignoreCase = true) &&
        host != null &&
        TrustedDomains.trustedDomains.any { domain ->
          host == domain || host.endsWith(".$domain")
        }
    } catch (_: Exception) {
      false
    }
  }
}
