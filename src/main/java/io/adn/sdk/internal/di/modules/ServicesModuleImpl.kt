/*
 * Supplies the network status service, created once on first access from the SDK module's app
 * context.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.data.service.NetworkStatusServiceImpl
import io.adn.sdk.internal.di.SdkInjector

internal class ServicesModuleImpl : ServicesModule {

    override val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusServiceImpl(SdkInjector.sdkModule.appContext)
    }
}
