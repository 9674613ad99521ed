/*
 * Declares loading a fullscreen ad in steps: the whole ad from a bid, each scene's assets with an
 * activity, and the promoted app's assets. A separate scene loader reads or loads promoted app
 * assets and loads or removes scene assets, and a calculator sizes a streamed video's first chunk.
 */
package io.adn.sdk.internal.domain.repository

import android.app.Activity
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset

internal interface FullscreenAdLoader {
    suspend fun loadAd(bid: BidResponse): FullscreenAdEntity
    /**
     * Returns a Result, so a failure comes back as a value rather than being thrown.
     */
    suspend fun loadScene(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset>
    suspend fun loadPromotedApp(promotedApp: AdPromotedApp)
}

internal interface FullscreenAdSceneLoader {
    fun getPromotedAppAsset(assetUrl: String): FileResource.Local
    suspend fun loadPromotedAppAsset(assetUrl: String): Result<FileResource.Local>
    suspend fun loadSceneAssets(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset>
    fun removeSceneAssets(uuid: String)
}

/** Bytes of a streamed video to cache before it plays. */
internal interface FirstChunkSizeCalculator {
    fun calculate(videoMetadata: VideoMetadata): Long
}
