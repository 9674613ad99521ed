/*
 * Wires video playback: a disk-cache-backed data source factory, and a video player factory that
 * builds players and player views from the app context. The player factory reads the cache factory
 * back through SdkInjector.sdkModule rather than from this instance's field.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.repository.player.AdVideoPlayerFactoryImpl
import io.adn.sdk.internal.data.repository.player.PlayerCacheDataSourceFactory
import io.adn.sdk.internal.data.repository.player.PlayerCacheProvider
import io.adn.sdk.internal.data.repository.player.PlayerFactory
import io.adn.sdk.internal.data.repository.player.PlayerViewFactory
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory

import java.io.File

internal class MediaModuleImpl : MediaModule {
    override val playerCacheDataSourceFactory: PlayerCacheDataSourceFactory by lazy {
        val sdkModule = SdkInjector.sdkModule
        // The cache sits in an "adn_exoplayer_cache" subfolder of the app cache directory. It is
        // capped at 100L * 1024L * 1024L = 104,857,600 bytes (100 MiB), computed in Long
        // arithmetic.
        PlayerCacheDataSourceFactory(
            cacheProvider = PlayerCacheProvider(
                context = sdkModule.appContext,
                cacheDirectory = File(sdkModule.appContext.cacheDir, "adn_exoplayer_cache"),
                maxCacheBytes = 100L * 1024L * 1024L
            )
        )
    }

    override val videoPlayerFactory: AdVideoPlayerFactory by lazy {
        val sdkModule = SdkInjector.sdkModule
        // The cache factory is taken from sdkModule, so first access also builds that lazy cache
        // factory if it does not exist yet.
        AdVideoPlayerFactoryImpl(
            playerFactory = PlayerFactory(
                context = sdkModule.appContext,
                cacheDataSourceFactory = sdkModule.playerCacheDataSourceFactory
            ),
            playerViewFactory = PlayerViewFactory(context = sdkModule.appContext)
        )
    }
}
