/*
 * Builds a new HttpClient on each call, taking default headers through two lazy values and using
 * the shared logger.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink

internal class HttpClientFactory(
    private val locator: LinkComponents,
) : () -> HttpClient by {
    HttpClient(
        defaultHeaders = locator.sessionLazy.value.lazyHelper.value,
        logger = GartelorLink.logger,
    )
}
