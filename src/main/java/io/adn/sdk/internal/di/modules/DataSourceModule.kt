/*
 * Declares the data sources the SDK module exposes, plus two top-level, lazily built singletons.
 * These two live outside any module instance, so they can be read without going through
 * SdkInjector.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.EncryptorDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource

internal interface DataSourceModule {
    val advertisingIdsDataSource: AdvertisingIdsDataSource
    val systemInfoDataSource: SystemInfoDataSource
    val appInfoDataSource: AppInfoDataSource
    val remoteInitConfigCacheDataSource: RemoteInitConfigCacheDataSource
    val privacyDataSource: PrivacyDataSource
    val remoteDataSource: RemoteDataSource
    val encryptorDataSource: EncryptorDataSource
}

/**
 * Built on first access and then shared by the whole process; Kotlin's default lazy is
 * synchronized.
 */
internal val publisherSignalDataSource by lazy {
    PublisherSignalsDataSource()
}

/**
 * The same instance supplies diagnostic enablement and init config to AnalyticsModuleImpl, and
 * config to the diagnostic body builder.
 */
internal val sdkConfigsDataSource by lazy {
    SdkConfigDataSource()
}
