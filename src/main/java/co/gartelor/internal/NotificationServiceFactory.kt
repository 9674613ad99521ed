/*
 * Builds an AccessTokenProvider on each call from the shared HTTP client, session store, logger
 * and integration key, passing the app's package name as bundle id, which must be non-null.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import java.util.Objects

internal class NotificationServiceFactory(
    private val locator: LinkComponents,
) : () -> AccessTokenProvider by {
    AccessTokenProvider(
        client = locator.httpClientLazy.value,
        config = locator.sessionStore,
        logger = GartelorLink.logger,
        integrationKey = locator.config.integrationKey,
        bundleId = Objects.requireNonNull<String>(locator.appContext.packageName),
    )
}
