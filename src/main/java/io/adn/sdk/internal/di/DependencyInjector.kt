package io.adn.sdk.internal.di

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.di.modules.AdFactoryModuleImpl
import io.adn.sdk.internal.di.modules.AdLoaderModuleImpl
import io.adn.sdk.internal.di.modules.AnalyticsModuleImpl
import io.adn.sdk.internal.di.modules.DataSourceModuleImpl
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.di.modules.MediaModuleImpl
import io.adn.sdk.internal.di.modules.NetworkModuleImpl
import io.adn.sdk.internal.di.modules.ProviderModuleImpl
import io.adn.sdk.internal.di.modules.RepositoryModuleImpl
import io.adn.sdk.internal.di.modules.SdkModule
import io.adn.sdk.internal.di.modules.SdkModuleImpl
import io.adn.sdk.internal.di.modules.ServicesModuleImpl
import io.adn.sdk.internal.di.modules.UseCaseModuleImpl
import io.adn.sdk.internal.di.modules.ViewModelModuleImpl
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import kotlinx.serialization.json.Json

private const val CLASS_NAME = "DependencyInjector"

/**
 * Build data source, which reads from the shared preference with a json formatter
 *
 * Provide network layer for request / response data.
 *
 * Provide media loader module.
 *
 * Provide services.
 *
 * Provide repository.
 *
 * Provide analytics module.
 *
 * Provide domain module (implementation of use case for the app).
 *
 * Provide View model scope.
 *
 * Provide View factory
 */
internal fun initSdkComponents(context: Context) {
    val appContext = context.applicationContext
    val providerModule = ProviderModuleImpl(
        appContext = appContext,
    )
    applyCachedRemoteInitConfig(providerModule.sharedPreferencesDataSource, providerModule.json)
    SdkInjector.sdkModule = SdkModuleImpl(
        providerModule = providerModule,
        networkModule = NetworkModuleImpl(),
        dataSourceModule = DataSourceModuleImpl(),
        mediaModule = MediaModuleImpl(),
        serviceModule = ServicesModuleImpl(),
        loaderModule = AdLoaderModuleImpl(),
        repositoryModule = RepositoryModuleImpl(),
        analyticsModule = AnalyticsModuleImpl(),
        useCaseModule = UseCaseModuleImpl(),
        viewModelModule = ViewModelModuleImpl(),
        adFactoryModule = AdFactoryModuleImpl(),
    )
}

/**
 * Reads the last cached remote init config (if any) and applies it to [sdkConfigsDataSource]
 * before the rest of the SDK modules are created. When no cache exists, the current init config
 * of [sdkConfigsDataSource] is kept and logged.
 */
private fun applyCachedRemoteInitConfig(sharedPreferencesDataSource: SharedPreferencesDataSource, json: Json) {
    val cached = RemoteInitConfigCacheDataSource(sharedPreferencesDataSource, json).getCachedConfig()
    if (cached != null) {
        sdkConfigsDataSource.setRemoteInitConfig(cached)
        logConfig(source = "Remote", config = cached)
    } else {
        logConfig(source = "Default", config = sdkConfigsDataSource.initConfig)
    }
}

private fun logConfig(source: String, config: RemoteInitConfig) {
    Logger.internal(
        category = CLASS_NAME,
        message =
            "$source init config applied: diagnosticEnabled=${config.diagnosticEnabled}, " +
                "tokenEncryptionEnabled=${config.tokenEncryptionEnabled}, " +
                "bootTimeEnabled=${config.bootTimeEnabled}, " +
                "sessionInactivityDuration=${config.sessionInactivityDurationSeconds}, " +
                "extraInitDebug=${config.extraInitDebug}",
    )
}

internal fun sdkComponents(): SdkModule = SdkInjector.sdkModule
