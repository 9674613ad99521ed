/*
 * Splits the SDK's dependencies into module interfaces by layer and joins them into SdkModule, the
 * graph stored in SdkInjector. Members declared as properties expose one dependency each. Use
 * cases and view models are functions because they need inputs tied to one ad, such as its loader,
 * activity or DiagnosticReporter. SdkModuleImpl only forwards each interface to the object passed
 * for it, so the graph's behavior lives entirely in those module objects.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity
import android.content.Context
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.data.repository.AppLifecycleObserver
import io.adn.sdk.internal.data.repository.player.PlayerCacheDataSourceFactory
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.PlayableTrackingScriptProvider
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.GetBidTokenUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.domain.usecase.PostInitializationUseCase
import io.adn.sdk.internal.domain.usecase.SyncPrivacyInfoUseCase
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.serialization.json.Json

/**
 * The application-wide basics that other modules build on: the application context, the JSON
 * configuration and preferences access.
 */
internal interface ProviderModule {
    val appContext: Context
    val json: Json
    val sharedPreferencesDataSource: SharedPreferencesDataSource
}

/**
 * Video pieces shared by all ads: a data source factory over the player's cache, and the
 * AdVideoPlayerFactory that ViewModelModuleImpl hands to both fullscreen and native video view
 * models.
 */
internal interface MediaModule {
    val playerCacheDataSourceFactory: PlayerCacheDataSourceFactory
    val videoPlayerFactory: AdVideoPlayerFactory
}

internal interface ServicesModule {
    val networkStatusService: NetworkStatusService
}

/**
 * Loaders layered from single files through VAST up to whole fullscreen ads, their scenes and
 * native ads. AdFactoryModuleImpl passes fullscreenAdLoader and nativeAdLoader into the load use
 * cases.
 */
internal interface AdLoaderModule {
    val fileLoader: AdFileLoader
    val vastAdLoader: VastLoader
    val fullscreenSceneLoader: FullscreenAdSceneLoader
    val fullscreenAdLoader: FullscreenAdLoader
    val nativeAdLoader: NativeAdLoader
}

internal interface RepositoryModule {
    val assetDownloadMetricsRepository: AssetDownloadMetricsRepository
    val gppDoNotSellParser: GppDoNotSellParser
    val storageRepository: StorageRepository
    val adJsonParser: AdJsonParser
    val remoteDataRepository: RemoteDataRepository
    val sdkSessionRepository: SdkSessionRepository
    /**
     * Two members share the type RemoteJsScriptRepository and differ only by name: this one feeds
     * the measurement session providers in ViewModelModuleImpl, and the other is
     * playableTrackingScriptRepository. Swapping them would still compile.
     */
    val adMeasurementJsRepository: RemoteJsScriptRepository
    val bidFetcherRepository: BidFetcherRepository
    val bidTokenRepository: BidTokenRepository
    val deviceMetricsRepository: DeviceMetricsRepository
    val privacyRepository: PrivacyRepository
    val appLifecycleObserver: AppLifecycleObserver
    val remoteInitConfigRepository: RemoteInitConfigRepository
    val playableTrackingScriptProvider: PlayableTrackingScriptProvider
    val playableTrackingScriptRepository: RemoteJsScriptRepository
    val installReferrerStorage: InstallReferrerStorage
    val installReferrerRepository: InstallReferrerRepository
}

/**
 * Each factory function takes the per-ad parts as parameters. AdFactoryModuleImpl passes in each
 * new ad's own reporter, so use cases of different ads never share one.
 */
internal interface UseCaseModule {
    fun fetchBidResponseUseCase(
        bidFetcherRepository: BidFetcherRepository,
        diagnosticReporter: DiagnosticReporter,
    ): FetchBidResponseUseCase
    fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase
    fun loadFullscreenAdUseCase(adLoader: FullscreenAdLoader, diagnosticReporter: DiagnosticReporter): LoadFullscreenAdUseCase
    fun loadNativeAdMetadataUseCase(adLoader: NativeAdLoader): LoadNativeAdMetadataUseCase
    fun loadNativeAdUseCase(adLoader: NativeAdLoader): LoadNativeAdAssetsUseCase
    fun postInitializationUseCase(): PostInitializationUseCase
    fun syncPrivacyInfoUseCase(): SyncPrivacyInfoUseCase
}

/**
 * Both functions take the activity, a loaded ad entity and that ad's DiagnosticReporter.
 * ViewModelModuleImpl builds fresh view models on every call.
 */
internal interface ViewModelModule {
    fun fullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenAdViewModel

    /**
     * inAppBrowserLauncher may be null and is passed to NativeAdViewModel unchanged.
     */
    fun nativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        inAppBrowserLauncher: AdnInAppBrowserLauncher?,
        diagnosticReporter: DiagnosticReporter,
    ): NativeAdViewModel
}

/**
 * fullscreenAd needs a placement, while nativeAd does not, because AdFactoryModuleImpl tags native
 * ads with AdnAdPlacement.NATIVE itself.
 */
internal interface AdFactoryModule {
    fun fullscreenAd(activity: Activity, placement: AdnAdPlacement): AdnFullscreenAd
    fun nativeAd(activity: Activity): AdnNativeAd
}

/**
 * Every module of the SDK as one graph.
 */
internal interface SdkModule :
    ProviderModule,
    NetworkModule,
    DataSourceModule,
    MediaModule,
    ServicesModule,
    AdLoaderModule,
    RepositoryModule,
    AnalyticsModule,
    UseCaseModule,
    ViewModelModule,
    AdFactoryModule

/**
 * Each interface is forwarded by Kotlin delegation to its constructor argument, and the delegates
 * are fixed for the object's lifetime. If two delegated interfaces ever declared the same member,
 * this class would have to override it explicitly. AdFactoryModuleImpl and ViewModelModuleImpl
 * read SdkInjector.sdkModule, so their methods work only after an SdkModuleImpl has been assigned
 * there.
 */
internal class SdkModuleImpl(
    providerModule: ProviderModule,
    networkModule: NetworkModule,
    dataSourceModule: DataSourceModule,
    mediaModule: MediaModule,
    serviceModule: ServicesModule,
    loaderModule: AdLoaderModule,
    repositoryModule: RepositoryModule,
    analyticsModule: AnalyticsModule,
    useCaseModule: UseCaseModule,
    viewModelModule: ViewModelModule,
    adFactoryModule: AdFactoryModule,
) : SdkModule,
    ProviderModule by providerModule,
    NetworkModule by networkModule,
    DataSourceModule by dataSourceModule,
    MediaModule by mediaModule,
    ServicesModule by serviceModule,
    AdLoaderModule by loaderModule,
    RepositoryModule by repositoryModule,
    AnalyticsModule by analyticsModule,
    UseCaseModule by useCaseModule,
    ViewModelModule by viewModelModule,
    AdFactoryModule by adFactoryModule
