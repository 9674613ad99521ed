/*
 * Lazily builds and caches the SDK's ad loaders: file, VAST, fullscreen scene, fullscreen and
 * native. Each property is created on first read, using the default synchronized lazy mode, and
 * then reused. Most of them read collaborators from SdkInjector.sdkModule at that moment, so they
 * expect that module to be set by then. Private pieces such as the VAST parser, chunk-size
 * calculator and streaming and video loaders are built once and shared by the loaders that use
 * them.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.data.repository.AdVideoLoader
import io.adn.sdk.internal.data.repository.FirstChunkSizeCalculatorImpl
import io.adn.sdk.internal.data.repository.FullscreenAdLoaderImpl
import io.adn.sdk.internal.data.repository.FullscreenAdSceneLoaderImpl
import io.adn.sdk.internal.data.repository.NativeAdLoaderImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.data.repository.player.StreamingVideoLoader
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader

internal class AdLoaderModuleImpl : AdLoaderModule {
    override val fileLoader: AdFileLoader by lazy {
        val sdk = SdkInjector.sdkModule
        AdFileLoaderImpl(
            remoteDataSource = sdk.remoteDataSource,
            storageRepository = sdk.storageRepository,
            assetDownloadMetricsRepository = sdk.assetDownloadMetricsRepository,
        )
    }

    private val vastParser: VastParser by lazy {
        VastParser()
    }

    override val vastAdLoader: VastLoader by lazy {
        val sdk = SdkInjector.sdkModule
        VastLoaderImpl(
            remoteDataSource = sdk.remoteDataSource,
            vastParser = vastParser,
        )
    }

    override val fullscreenSceneLoader: FullscreenAdSceneLoader by lazy {
        val sdk = SdkInjector.sdkModule
        FullscreenAdSceneLoaderImpl(
            fileLoader = sdk.fileLoader,
            videoLoader = videoLoader,
            playableTrackingScriptProvider = sdk.playableTrackingScriptProvider,
        )
    }

    /**
     * Reading this creates vastAdLoader and fullscreenSceneLoader if needed, and through the scene
     * loader also the video and streaming loaders.
     */
    override val fullscreenAdLoader: FullscreenAdLoader by lazy {
        FullscreenAdLoaderImpl(
            vastAdLoader = vastAdLoader,
            sceneLoader = fullscreenSceneLoader,
        )
    }

    private val firstChunkSizeCalculator: FirstChunkSizeCalculator by lazy {
        FirstChunkSizeCalculatorImpl()
    }

    /**
     * Streams video through the player cache data source, with the first chunk's size supplied by
     * firstChunkSizeCalculator.
     */
    private val streamingVideoLoader: StreamingVideoLoader by lazy {
        val sdk = SdkInjector.sdkModule
        StreamingVideoLoader(
            cacheDataSourceFactory = sdk.playerCacheDataSourceFactory,
            firstChunkSizeCalculator = firstChunkSizeCalculator,
        )
    }

    /**
     * One instance serves both the fullscreen scene loader and the native loader, combining file
     * loading with streaming.
     */
    private val videoLoader: AdVideoLoader by lazy {
        val sdk = SdkInjector.sdkModule
        AdVideoLoader(
            fileLoader = sdk.fileLoader,
            streamingVideoLoader = streamingVideoLoader,
        )
    }

    override val nativeAdLoader: NativeAdLoader by lazy {
        val sdk = SdkInjector.sdkModule
        NativeAdLoaderImpl(
            responseParser = AdJsonParser(json = sdk.json),
            vastAdLoader = sdk.vastAdLoader,
            fileLoader = sdk.fileLoader,
            videoLoader = videoLoader,
        )
    }
}
