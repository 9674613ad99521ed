/*
 * Builds each data source on first access and caches it for the lifetime of the instance, using
 * Kotlin's synchronized lazy. Most of them pull appContext, shared preferences, json or httpClient
 * from SdkInjector.sdkModule at that moment. Their first read must therefore come after the SDK
 * module is available. The encryptor depends on nothing from the module.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.EncryptorDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.di.SdkInjector

import java.security.SecureRandom

internal class DataSourceModuleImpl : DataSourceModule {

    override val advertisingIdsDataSource by lazy {
        val sdkModule = SdkInjector.sdkModule
        AdvertisingIdsDataSource(sdkModule.appContext)
    }

    override val systemInfoDataSource by lazy {
        val sdkModule = SdkInjector.sdkModule
        SystemInfoDataSource(sdkModule.appContext)
    }

    override val appInfoDataSource: AppInfoDataSource by lazy {
        val sdkModule = SdkInjector.sdkModule
        AppInfoDataSource(sdkModule.appContext)
    }

    /**
     * Shares sdkModule.sharedPreferencesDataSource with privacyDataSource, so both read and write
     * the same preferences store.
     */
    override val remoteInitConfigCacheDataSource: RemoteInitConfigCacheDataSource by lazy {
        val sdkModule = SdkInjector.sdkModule
        RemoteInitConfigCacheDataSource(
            sharedPreferencesDataSource = sdkModule.sharedPreferencesDataSource,
            json = sdkModule.json
        )
    }

    override val privacyDataSource: PrivacyDataSource by lazy {
        val sdkModule = SdkInjector.sdkModule
        PrivacyDataSource(
            sharedPreferencesDataSource = sdkModule.sharedPreferencesDataSource
        )
    }

    /**
     * The first access also forces creation of the network module's lazy httpClient, if it has not
     * been built yet.
     */
    override val remoteDataSource: RemoteDataSource by lazy {
        val sdkModule = SdkInjector.sdkModule
        RemoteDataSource(httpClient = sdkModule.httpClient)
    }

    /**
     * A single SecureRandom is created here and kept by this data source for all later use.
     */
    override val encryptorDataSource: EncryptorDataSource by lazy {
        EncryptorDataSource(SecureRandom())
    }

}
