package co.gartelor.internal

import co.gartelor.link.api.GartelorLink

/**
 * Builds a RequestSender on each call; invoking it reads httpClientLazy and settingsLazy, forcing their
 * initialisation.
 */
internal class ManagerFactoryLambda(private val parent: LinkComponents) : () -> RequestSender {
    override operator fun invoke(): RequestSender {
        return RequestSender(
            scope = parent.scope,
            store = parent.store,
            json = parent.httpClientLazy.value,
            settings = parent.settingsLazy.value,
            logger = GartelorLink.logger,
        )
    }
}
