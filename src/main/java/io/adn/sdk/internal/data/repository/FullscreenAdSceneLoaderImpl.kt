/*
 * Loads the assets a fullscreen ad scene needs, one load per scene uuid, and keeps each result in
 * a cache until it is removed. loadSceneAssets looks up the cache and, on a miss, sends the scene
 * by type to an image, video or HTML loader. Images and HTML files go through AdFileLoader, while
 * videos go through AdVideoLoader. Each HTML scene gets a new MraidController, and the scene's
 * loading strategy decides whether its content is also loaded into that controller up front.
 * Promoted-app images are fetched straight from the file loader and never touch the cache.
 */
package io.adn.sdk.internal.data.repository

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.PlayableTrackingScriptProvider
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.common.mraid.MraidControllerImpl
import io.adn.sdk.internal.ui.common.mraid.MraidPlacementType
import java.util.concurrent.ConcurrentHashMap

internal class FullscreenAdSceneLoaderImpl(
    private val fileLoader: AdFileLoader,
    private val videoLoader: AdVideoLoader,
    private val playableTrackingScriptProvider: PlayableTrackingScriptProvider,
) : FullscreenAdSceneLoader {
    /**
     * Keyed by scene uuid and holds failures as well as successes, so a failed scene keeps
     * returning that failure until removeSceneAssets drops it. A hit returns the asset built with
     * the Activity from the first call, whatever Activity the later call passes.
     */
    private val sceneResultCache = ConcurrentHashMap<String, Result<SceneAsset>>()

    /**
     * Returns a local resource without suspending, unlike loadPromotedAppAsset below; both ask for
     * Image content and skip the scene cache.
     */
    override fun getPromotedAppAsset(assetUrl: String): FileResource.Local =
        fileLoader.getAdFile(url = assetUrl, contentType = FileContentType.Image)

    override suspend fun loadPromotedAppAsset(assetUrl: String): Result<FileResource.Local> =
        fileLoader.loadAdFile(url = assetUrl, contentType = FileContentType.Image)

    /**
     * getOrPut is not atomic here: two concurrent calls for the same uuid can both run
     * loadSceneAsset, and the cached result is whichever one the map keeps first. The return type
     * is written out: inferred from the Java map, it made a cached Result come back wrapped twice.
     */
    override suspend fun loadSceneAssets(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset> =
        sceneResultCache.getOrPut(scene.uuid) {
            // Runs only when the uuid has no entry, and whatever Result it returns is stored,
            // failure included.
            loadSceneAsset(activity = activity, scene = scene)
        }

    override fun removeSceneAssets(uuid: String) {
        // After removal, the next loadSceneAssets for this uuid loads again, which is the only way
        // to retry a cached failure.
        sceneResultCache.remove(uuid)
    }

    /**
     * The when has no else branch, so a new FullscreenAdScene subtype needs its own branch here.
     */
    private suspend fun loadSceneAsset(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset> =
        when (scene) {
            is FullscreenAdScene.Image -> loadImageAsset(url = scene.url)

            is FullscreenAdScene.Video -> loadVideoAsset(
                url = scene.url,
                preloadStrategy = scene.preloadStrategy,
                videoMetadata = scene.videoMetadata,
            )

            is FullscreenAdScene.Html -> loadHtmlAsset(
                activity = activity,
                htmlContent = scene.content,
                strategy = scene.config.loadingStrategy,
                isEndCard = scene.isEndCard,
            )
        }

    private suspend fun loadImageAsset(url: String): Result<SceneAsset.Image> {
        // onFailure only logs and passes the Result through unchanged; map then wraps a success as
        // SceneAsset.Image and leaves a failure as it is.
        val result = fileLoader.loadAdFile(url = url, contentType = FileContentType.Image)
            .onFailure { error -> Logger.e(tag = TAG, throwable = error) }

        return result.map { fileResource -> SceneAsset.Image(resource = fileResource) }
    }

    private suspend fun loadVideoAsset(
        url: String,
        preloadStrategy: VideoPreloadStrategy,
        videoMetadata: VideoMetadata,
    ): Result<SceneAsset.Video> {
        // The preload strategy and metadata are passed to the video loader unchanged; errors are
        // logged and passed on the same way as for images.
        val result = videoLoader.load(
            url = url,
            strategy = preloadStrategy,
            videoMetadata = videoMetadata,
        ).onFailure { error -> Logger.e(tag = TAG, throwable = error) }

        return result.map { videoResource -> SceneAsset.Video(resource = videoResource) }
    }

    private suspend fun loadHtmlAsset(
        activity: Activity,
        htmlContent: HtmlContent,
        strategy: LoadingStrategy,
        isEndCard: Boolean,
    ): Result<SceneAsset.Html> = when (strategy) {
        // DownloadOnly never touches the Activity, and every asset built from it has isPreloaded =
        // false.
        LoadingStrategy.DownloadOnly -> loadHtmlAssetWithoutPreloading(html = htmlContent, isEndCard)
        // DownloadAndPreload loads the content into the controller now, so its successful assets
        // carry isPreloaded = true.
        LoadingStrategy.DownloadAndPreload -> loadHtmlAssetWithPreloading(activity = activity, html = htmlContent, isEndCard)
    }

    private suspend fun loadHtmlAssetWithPreloading(
        activity: Activity,
        html: HtmlContent,
        isEndCard: Boolean,
    ): Result<SceneAsset.Html> {
        // A new controller is built on every call, so each cached scene owns its own controller.
        val mraidController = buildMraidController(awaitHtmlLoad = html.awaitHtmlLoadEvent, isEndCard = isEndCard)

        return when (html) {
            is HtmlContent.Downloadable -> {
                // Two steps that run in order: download the file, then load its local filePath
                // into the controller. A failure at either step becomes the result, and the second
                // step runs only if the first succeeds.
                val downloadResult = fileLoader.loadAdFile(url = html.url, contentType = FileContentType.Html)
                downloadResult.fold(
                    onFailure = { Result.failure(it) },
                    onSuccess = { fileResource ->
                        mraidController.loadFile(activity = activity, filePath = fileResource.filePath).fold(
                            onSuccess = {
                                Result.success(
                                    SceneAsset.Html.FileBased(
                                        controller = mraidController,
                                        resource = fileResource,
                                        isPreloaded = true,
                                    ),
                                )
                            },
                            onFailure = { Result.failure(it) },
                        )
                    },
                )
            }

            is HtmlContent.NonDownloadable -> {
                // The url string itself is what goes to loadContent, and the same string is stored
                // as the asset's content.
                mraidController.loadContent(activity = activity, content = html.url).fold(
                    onSuccess = {
                        Result.success(
                            SceneAsset.Html.ContentBased(
                                controller = mraidController,
                                content = html.url,
                                isPreloaded = true,
                            ),
                        )
                    },
                    onFailure = { Result.failure(it) },
                )
            }

            is HtmlContent.Embedded -> {
                // Inline markup is loaded into the controller directly, with no download.
                mraidController.loadContent(activity = activity, content = html.content).fold(
                    onSuccess = {
                        Result.success(
                            SceneAsset.Html.ContentBased(
                                controller = mraidController,
                                content = html.content,
                                isPreloaded = true,
                            ),
                        )
                    },
                    onFailure = { Result.failure(it) },
                )
            }
        }
    }

    /**
     * No Activity is needed here: only Downloadable content waits on the file loader, and the
     * other two kinds succeed at once with content the controller has not loaded yet.
     */
    private suspend fun loadHtmlAssetWithoutPreloading(
        html: HtmlContent,
        isEndCard: Boolean,
    ): Result<SceneAsset.Html> {
        val mraidController = buildMraidController(awaitHtmlLoad = html.awaitHtmlLoadEvent, isEndCard = isEndCard)

        return when (html) {
            is HtmlContent.Downloadable -> {
                // A download failure is returned unchanged; on success the file is wrapped but not
                // loaded into the controller.
                fileLoader.loadAdFile(url = html.url, contentType = FileContentType.Html).fold(
                    onFailure = { Result.failure(it) },
                    onSuccess = { fileResource ->
                        Result.success(
                            SceneAsset.Html.FileBased(
                                controller = mraidController,
                                resource = fileResource,
                                isPreloaded = false,
                            ),
                        )
                    },
                )
            }

            is HtmlContent.NonDownloadable -> {
                Result.success(
                    SceneAsset.Html.ContentBased(
                        controller = mraidController,
                        content = html.url,
                        isPreloaded = false,
                    ),
                )
            }

            is HtmlContent.Embedded -> {
                Result.success(
                    SceneAsset.Html.ContentBased(
                        controller = mraidController,
                        content = html.content,
                        isPreloaded = false,
                    ),
                )
            }
        }
    }

    /**
     * Every controller uses the Interstitial placement type. The apply block sets the await-load
     * flag before the controller is returned, so callers get it already configured.
     */
    private fun buildMraidController(
        awaitHtmlLoad: Boolean,
        isEndCard: Boolean,
    ): MraidController = MraidControllerImpl(
        placementType = MraidPlacementType.Interstitial,
        playableAnalyticsScript = resolvePlayableAnalyticsScript(isEndCard = isEndCard),
    ).apply {
        awaitHtmlLoadEvent(enabled = awaitHtmlLoad)
    }

    /**
     * Для end-card сцен скрипт аналитики не подключается.
     */
    private fun resolvePlayableAnalyticsScript(isEndCard: Boolean): String? =
        if (isEndCard) null else playableTrackingScriptProvider.script

    private companion object {
        /**
         * Tag used when image and video load failures are logged.
         */
        const val TAG = "FullscreenAdSceneLoader"
    }
}
