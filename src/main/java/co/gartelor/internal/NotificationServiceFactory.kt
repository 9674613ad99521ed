package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import java.util.Objects

internal class NotificationServiceFactory(
    private val locator: LinkComponents,
) : () -> NotificationService by {
    NotificationService(
        client = locator.jsonLazy.value,
        config = locator.sessionStore,
        logger = GartelorLink.logger,
        integrationToken = locator.config.integrationKey,
        appId = Objects.requireNonNull<String>(locator.appContext.packageName),
    )
}
