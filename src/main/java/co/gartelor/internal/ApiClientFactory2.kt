package co.gartelor.internal

import co.gartelor.link.api.GartelorLink

internal class ApiClientFactory2(
    private val locator: LinkComponents,
) : () -> HttpClient2 by {
    HttpClient2(
        defaultHeaders = locator.sessionLazy.value.lazyHelper.value,
        logger = GartelorLink.logger,
    )
}
