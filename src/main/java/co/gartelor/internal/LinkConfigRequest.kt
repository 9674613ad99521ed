package co.gartelor.internal

import java.net.URLEncoder

class LinkConfigRequest(private val owner: AccessTokenProvider) {
  suspend operator fun invoke(): Result<LinkConfigResponse> {
    // Both query values are URL-encoded as UTF-8; the bundle id is inserted as-is.
    val encodedIntegrationKey = URLEncoder.encode(owner.integrationKey, "UTF-8")
    val encodedPlatform = URLEncoder.encode("android", "UTF-8")
    // The token is fetched fresh for every config request before sending.
    return owner.client.sendRequest(
        owner.fetchToken(),
        "/link-account/config?integrationKey=$encodedIntegrationKey&bundle=${owner.bundleId}&platform=$encodedPlatform",
        HttpMethod.GET,
        parser = LinkConfigParser,
      )
  }
}
