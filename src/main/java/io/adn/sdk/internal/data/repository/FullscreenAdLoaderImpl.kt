package io.adn.sdk.internal.data.repository

import android.app.Activity
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneConfig
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.internal.di.SdkInjector

/**
 * Turns a bid's ad markup ([AdConfigDto]) into the fullscreen entity, scene by scene.
 */
internal class FullscreenAdLoaderImpl(
    private val vastAdLoader: VastLoader,
    private val sceneLoader: FullscreenAdSceneLoader,
    private val adJsonParser: AdJsonParser = AdJsonParser(SdkInjector.sdkModule.json),
) : FullscreenAdLoader {
    override suspend fun loadAd(bid: BidResponse): FullscreenAdEntity {
        val config = adJsonParser.parseFullscreenAd(bid.adm)
        val scenes = config.s.orEmpty().mapIndexedNotNull { index, dto ->
            val url = dto.url ?: return@mapIndexedNotNull null
            val link = AdLink.Fullscreen(dto.link)
            when (dto.type) {
                "image" -> FullscreenAdScene.Image(randomUUID(), index, null, link, bid.promotedApp, SceneConfig(), url)
                "video" -> FullscreenAdScene.Video(
                    randomUUID(), index, null, link, bid.promotedApp, SceneConfig(), url,
                    VideoPreloadStrategy.Download, VideoMetadata(null, null),
                )
                "vast" -> FullscreenAdScene.Video(
                    randomUUID(), index, null, link, bid.promotedApp, SceneConfig(), vastAdLoader.load(url).mediaUrl,
                    VideoPreloadStrategy.Download, VideoMetadata(null, null),
                )
                "html" -> FullscreenAdScene.Html(
                    randomUUID(), index, null, link, bid.promotedApp, SceneConfig(), HtmlContent.Downloadable(url), isEndCard = false,
                )
                else -> null
            }
        }
        return FullscreenAdEntity(
            scenes = scenes,
            impressionTrackers = emptyList(),
            sceneCloseTrackers = emptyList(),
            extra = bid.extras,
            keepScreenOn = config.kso != "0",
            adRestoreEnabled = config.acre == "1",
        )
    }

    override suspend fun loadScene(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset> =
        sceneLoader.loadSceneAssets(activity, scene)

    override suspend fun loadPromotedApp(promotedApp: AdPromotedApp) {
        promotedApp.iconUrl?.let { sceneLoader.loadPromotedAppAsset(it) }
    }
}
