/*
 * Sends a GET for the link-account config built from the owner's integration key, bundle id and
 * platform, and decodes the reply with ResponseDecoder.
 */
package co.gartelor.internal

import java.net.URLEncoder

internal class LinkConfigRequest(private val owner: AccessTokenProvider) {
  suspend operator fun invoke(): RemoteConfigResponse {
    // Only the key and the platform are URL-encoded; bundleId goes into the query as it is.
    val encodedIntegrationKey = URLEncoder.encode(owner.integrationKey, "UTF-8")
    val encodedPlatform = URLEncoder.encode("android", "UTF-8")
    // The base URL is read fresh for every config request before sending.
    return owner.client.request(
        owner.urlComponents(),
        "/link-account/config?integrationKey=$encodedIntegrationKey&bundle=${owner.bundleId}&platform=$encodedPlatform",
        HttpMethod.GET,
        onSuccess = ResponseDecoder,
      )
  }
}
