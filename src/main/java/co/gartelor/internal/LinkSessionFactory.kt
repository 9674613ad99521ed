/*
 * Creates a new LinkPoller on each call, wiring in the config's scope, account id, polling
 * interval and session store, the lazily resolved store and batcher, and the global logger.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink

internal class LinkSessionFactory(private val config: LinkComponents) : () -> LinkPoller {
    override fun invoke(): LinkPoller {
        return LinkPoller(
            scope = config.scope,
            accountId = config.config.accountId,
            api = config.storeLazy.value,
            stateStore = config.sessionStore,
            pollIntervalSeconds = config.config.notificationsPollingIntervalSec,
            eventBatcher = config.batcherLazy.value,
            logger = GartelorLink.logger,
        )
    }
}
