package co.gartelor.internal

import co.gartelor.link.api.GartelorLink

/**
 * Builds an EventBatcher on each call; invoking it reads jsonLazy and settingsLazy, forcing their
 * initialisation.
 */
class ManagerFactoryLambda(private val parent: LinkComponents) : () -> EventBatcher {
    override operator fun invoke(): EventBatcher {
        return EventBatcher(
            scope = parent.scope,
            storage = parent.store,
            json = parent.jsonLazy.value,
            settings = parent.settingsLazy.value,
            logger = GartelorLink.logger,
        )
    }
}
