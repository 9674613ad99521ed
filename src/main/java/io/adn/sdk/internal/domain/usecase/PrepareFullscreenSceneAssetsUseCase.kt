package io.adn.sdk.internal.domain.usecase

import android.app.Activity
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import java.io.File

/** Scene assets for the scene view models, through the scene loader's cache. */
internal class PrepareFullscreenSceneAssetsUseCase(private val sceneLoader: FullscreenAdSceneLoader) {
    suspend fun loadSceneAsset(activity: Activity?, scene: FullscreenAdScene): Result<SceneAsset> =
        if (activity == null) Result.failure(AdException(AdError.AssetNotReady)) else sceneLoader.loadSceneAssets(activity, scene)

    /** The promoted app's icon when it is already downloaded. */
    fun loadPromotedAppAsset(promotedApp: AdPromotedApp): FileResource.Local? =
        promotedApp.iconUrl?.let(sceneLoader::getPromotedAppAsset)?.takeIf { File(it.filePath).exists() }

    fun clearSceneAssets(scene: FullscreenAdScene) = sceneLoader.removeSceneAssets(scene.uuid)
}
