/*
 * Builds the SDK's repositories, parsers and script providers, each as a lazy property that is
 * constructed on first read and then reused for the life of this module instance. Most builders
 * fetch their dependencies through SdkInjector.sdkModule, so reading one property can trigger the
 * lazy construction of others, possibly including ones on this same object. A few builders read
 * members of this instance directly instead. Kotlin's default lazy is synchronized, so concurrent
 * first reads still yield a single instance per property.
 */
package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter

import io.adn.sdk.internal.data.api.local.NeftaDetector
import io.adn.sdk.internal.data.mapper.AdRequestBodyBuilder
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParserImpl
import io.adn.sdk.internal.data.repository.AppLifecycleObserver
import io.adn.sdk.internal.data.repository.AssetDownloadMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.BidFetcherRepositoryImpl
import io.adn.sdk.internal.data.repository.BidTokenCodecImpl
import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.data.repository.DeviceMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.PlayableTrackingScriptProviderImpl
import io.adn.sdk.internal.data.repository.PrivacyRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteInitConfigRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteJsScriptRepositoryImpl
import io.adn.sdk.internal.data.repository.ScriptCacheConfig
import io.adn.sdk.internal.data.repository.SdkSessionRepositoryImpl
import io.adn.sdk.internal.data.repository.StorageRepositoryImpl
import io.adn.sdk.internal.data.repository.TtlUrlScriptCacheStrategy
import io.adn.sdk.internal.data.repository.UrlChangeScriptCacheStrategy
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenCodec
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.PlayableTrackingScriptProvider
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.internal.domain.repository.StorageRepository

internal class RepositoryModuleImpl : RepositoryModule {

    /**
     * Takes no dependencies, so it can be built at any point without touching SdkInjector.
     */
    override val assetDownloadMetricsRepository: AssetDownloadMetricsRepository by lazy {
        AssetDownloadMetricsRepositoryImpl()
    }

    override val gppDoNotSellParser: GppDoNotSellParser by lazy { GppDoNotSellParserImpl() }

    /**
     * Bound only to the application context; both script repositories below reach storage through
     * sdkModule.storageRepository, not through this property directly.
     */
    override val storageRepository: StorageRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        StorageRepositoryImpl(sdkModule.appContext)
    }

    /**
     * Reuses the Json instance held by the injector's module rather than creating its own
     * configuration.
     */
    override val adJsonParser: AdJsonParser by lazy {
        val sdkModule = SdkInjector.sdkModule
        AdJsonParser(sdkModule.json)
    }

    override val remoteDataRepository: RemoteDataRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        RemoteDataRepositoryImpl(sdkModule.remoteDataSource)
    }

    /**
     * sdkConfigsRepository is read from this instance, while the preferences source comes from the
     * injector's module.
     */
    override val sdkSessionRepository: SdkSessionRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        SdkSessionRepositoryImpl(sdkModule.sharedPreferencesDataSource, sdkConfigsRepository)
    }

    /**
     * Its cache strategy gets the storage repository and 604,800,000 ms, which is 7 × 24 × 60 × 60
     * × 1000; "omsdk-v1.js" is passed as the fallback asset name.
     */
    override val adMeasurementJsRepository: RemoteJsScriptRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        RemoteJsScriptRepositoryImpl(
            storageRepository = sdkModule.storageRepository,
            adFileLoader = sdkModule.fileLoader,
            cacheStrategy = TtlUrlScriptCacheStrategy(
                sdkModule.storageRepository,
                604_800_000L, // 7 days in milliseconds
            ),
            fallbackAssetName = "omsdk-v1.js",
        )
    }

    /**
     * A new AdRequestBodyBuilder is created inside this block, so no other property shares it; the
     * first read also resolves system info, app info, privacy, parser and bid token dependencies.
     */
    override val bidFetcherRepository: BidFetcherRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        BidFetcherRepositoryImpl(
            remoteDataSource = sdkModule.remoteDataSource,
            adRequestBodyBuilder = AdRequestBodyBuilder(
                sdkModule.systemInfoDataSource,
                sdkModule.appInfoDataSource,
                sdkModule.privacyDataSource,
            ),
            adJsonParser = sdkModule.adJsonParser,
            bidTokenRepository = sdkModule.bidTokenRepository,
        )
    }

    /**
     * Mixes injector-resolved sources with members of this instance (publisherSignalDataSource,
     * neftaDetector, bidTokenCodec); sdkConfigsDataSource.initConfig is evaluated once, when this
     * block first runs, and that result is what the repository receives.
     */
    override val bidTokenRepository: BidTokenRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        BidTokenRepositoryImpl(
            advertisingIdsDataSource = sdkModule.advertisingIdsDataSource,
            systemInfoDataSource = sdkModule.systemInfoDataSource,
            appInfoDataSource = sdkModule.appInfoDataSource,
            publisherSignalsDataSource = publisherSignalDataSource,
            privacyDataSource = sdkModule.privacyDataSource,
            neftaDetector = neftaDetector,
            initConfig = sdkConfigsDataSource.initConfig,
            sdkSessionRepository = sdkModule.sdkSessionRepository,
            assetDownloadMetricsRepository = sdkModule.assetDownloadMetricsRepository,
            deviceMetricsRepository = sdkModule.deviceMetricsRepository,
            networkStatusService = sdkModule.networkStatusService,
            tokenCodec = bidTokenCodec,
        )
    }

    override val deviceMetricsRepository: DeviceMetricsRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        DeviceMetricsRepositoryImpl(sdkModule.appContext)
    }

    /**
     * Private and only consumed by bidTokenRepository; createDiagnosticReporter runs once, on
     * first read, so the codec keeps a single reporter.
     */
    private val bidTokenCodec: BidTokenCodec by lazy {
        val sdkModule = SdkInjector.sdkModule
        BidTokenCodecImpl(
            adnDataConverter = AdnDataConverter(),
            encryptorDataSource = sdkModule.encryptorDataSource,
            diagnosticReporter = sdkModule.createDiagnosticReporter(),
        )
    }

    /**
     * Private; within this class only bidTokenRepository reads it.
     */
    private val neftaDetector: NeftaDetector by lazy { NeftaDetector() }

    /**
     * sdkConfigsDataSource from this instance is passed as sdkConfigsRepository, while the GPP
     * parser is read through the injector.
     */
    override val privacyRepository: PrivacyRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        PrivacyRepositoryImpl(
            privacyDataSource = sdkModule.privacyDataSource,
            sdkConfigsRepository = sdkConfigsDataSource,
            gppDoNotSellParser = sdkModule.gppDoNotSellParser,
        )
    }

    /**
     * publisherSignalsEventFactory comes from this instance; the session repository and tracker
     * are read through the injector.
     */
    override val appLifecycleObserver: AppLifecycleObserver by lazy {
        val sdkModule = SdkInjector.sdkModule
        AppLifecycleObserver(
            sdkSessionRepository = sdkModule.sdkSessionRepository,
            publisherSignalsTracker = sdkModule.publisherSignalsTracker,
            publisherSignalsEventFactory = publisherSignalsEventFactory,
        )
    }

    /**
     * Reads privacyRepository through the injector, so the first access here may also construct
     * the privacy repository and its dependencies.
     */
    override val remoteInitConfigRepository: RemoteInitConfigRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        RemoteInitConfigRepositoryImpl(
            remoteDataSource = sdkModule.remoteDataSource,
            cacheDataSource = sdkModule.remoteInitConfigCacheDataSource,
            appInfoDataSource = sdkModule.appInfoDataSource,
            systemInfoDataSource = sdkModule.systemInfoDataSource,
            advertisingIdsDataSource = sdkModule.advertisingIdsDataSource,
            privacyRepository = sdkModule.privacyRepository,
        )
    }

    /**
     * Both dependencies are resolved through the injector, so this can pull in the init config
     * repository and the playable script repository.
     */
    override val playableTrackingScriptProvider: PlayableTrackingScriptProvider by lazy {
        val sdkModule = SdkInjector.sdkModule
        PlayableTrackingScriptProviderImpl(
            remoteInitConfigRepository = sdkModule.remoteInitConfigRepository,
            playableTrackingScriptRepository = sdkModule.playableTrackingScriptRepository,
        )
    }

    /**
     * Same repository type as adMeasurementJsRepository but with a different cache strategy, built
     * from storage, the shared-preferences source, a fixed cache file name and a preferences key
     * for the URL's MD5; the fallback asset name differs too.
     */
    override val playableTrackingScriptRepository: RemoteJsScriptRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        RemoteJsScriptRepositoryImpl(
            storageRepository = sdkModule.storageRepository,
            adFileLoader = sdkModule.fileLoader,
            cacheStrategy = UrlChangeScriptCacheStrategy(
                sdkModule.storageRepository,
                sdkModule.sharedPreferencesDataSource,
                ScriptCacheConfig(
                    fileName = "playable_bridge.js",
                    urlMd5PrefsKey = "sdk_playable_bridge_script_url_md5",
                ),
            ),
            fallbackAssetName = "playable-bridge-v1.1.0.js",
        )
    }

    /**
     * Persists through the injector's shared-preferences source, whereas installReferrerRepository
     * below takes only the application context.
     */
    override val installReferrerStorage: InstallReferrerStorage by lazy {
        val sdkModule = SdkInjector.sdkModule
        InstallReferrerStorageImpl(sdkModule.sharedPreferencesDataSource)
    }

    override val installReferrerRepository: InstallReferrerRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        InstallReferrerRepositoryImpl(sdkModule.appContext)
    }
}
