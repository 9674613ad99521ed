/*
 * Builds the fullscreen ad entity from a bid. loadAd parses the bid's markup, keeps the usable
 * scene entries and turns each into a FullscreenAdScene, loading the VAST document through
 * VastLoader for "vast" scenes and adding its impression trackers to the bid's own. loadScene and
 * loadPromotedApp hand asset loading to FullscreenAdSceneLoader once the entity exists. The
 * private extensions at the end translate markup fields into the link, the video tracking, the
 * video scene and the SceneConfig.
 */
package io.adn.sdk.internal.data.repository

import android.app.Activity
import android.graphics.Color
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.dto.CreativeConfigDto
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.videoTracking
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.BubbleOverlayConfig
import io.adn.sdk.internal.domain.model.ad.CloseConfig
import io.adn.sdk.internal.domain.model.ad.CtaConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.MuteConfig
import io.adn.sdk.internal.domain.model.ad.PrivacyConfig
import io.adn.sdk.internal.domain.model.ad.ProgressbarConfig
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneConfig
import io.adn.sdk.internal.domain.model.ad.StoreConfig
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.internal.di.SdkInjector

/**
 * Turns a bid's ad markup ([AdConfigDto]) into the fullscreen entity, scene by scene, in the
 * order the markup lists them; a scene of an unknown type, or without its asset, is left out. A
 * "vast" scene is a video whose file, trackers and click come from its VAST document.
 */
internal class FullscreenAdLoaderImpl(
    private val vastAdLoader: VastLoader,
    private val sceneLoader: FullscreenAdSceneLoader,
    private val adJsonParser: AdJsonParser = AdJsonParser(SdkInjector.sdkModule.json),
) : FullscreenAdLoader {
    /**
     * Exceptions from parsing the markup or from a VAST load are not caught here, so a single
     * failing VAST scene fails the whole load.
     */
    override suspend fun loadAd(bid: BidResponse): FullscreenAdEntity {
        val config = adJsonParser.parseFullscreenAd(bid.adm)
        // scene() fills this list as a side effect, in scene order.
        val vastImpressions = mutableListOf<String>()
        // Image, video and vast entries need a url; an html entry also passes with inline html
        // only. A "video" entry with html but no url is dropped.
        val scenes = config.s.orEmpty()
            .filter { it.type in SCENE_TYPES && (it.url != null || it.type == "html" && it.html != null) }
            .mapIndexed { index, dto -> scene(index, dto, bid, vastImpressions) }
        // keepScreenOn is true unless kso is exactly "0", so a missing value keeps the screen on;
        // adRestoreEnabled needs exactly "1".
        return FullscreenAdEntity(
            scenes = scenes,
            impressionTrackers = bid.impressionTrackers + vastImpressions,
            sceneCloseTrackers = bid.sceneCloseTrackers,
            extra = bid.extras,
            keepScreenOn = config.kso != "0",
            adRestoreEnabled = config.acre == "1",
        )
    }

    /**
     * Suspends only for "vast" scenes; the other types are built directly from the markup.
     */
    private suspend fun scene(index: Int, dto: CreativeConfigDto, bid: BidResponse, vastImpressions: MutableList<String>): FullscreenAdScene {
        val url = dto.url.orEmpty()
        return when (dto.type) {
            "image" -> FullscreenAdScene.Image(randomUUID(), index, dto.id, dto.link(), bid.promotedApp, dto.config(), url)
            "video" -> dto.video(index, bid, url, dto.link(), dto.tracking())
            "vast" -> {
                val vast = vastAdLoader.load(url)
                vastImpressions += vast.impressionTrackers
                // The markup's link wins when it has a URL; otherwise the VAST click-through and
                // its click trackers are used, and the markup's click trackers are dropped with
                // its link.
                val link = dto.link().takeIf { it.url != null } ?: AdLink.Fullscreen(vast.clickThrough, vast.clickTrackers)
                // The preload strategy, metadata and scene config still come from the markup
                // entry, not from the VAST document.
                dto.video(index, bid, vast.mediaUrl, link, vast.tracking)
            }
            else -> {
                // Inline html takes priority over the stream flag; without it, stream chooses
                // between a streamed and a downloaded page at url.
                val content = when {
                    dto.html != null -> HtmlContent.Embedded(dto.html, dto.await)
                    dto.stream -> HtmlContent.NonDownloadable(url, dto.await)
                    else -> HtmlContent.Downloadable(url, dto.await)
                }
                FullscreenAdScene.Html(randomUUID(), index, dto.id, dto.link(), bid.promotedApp, dto.config(), content, dto.endcard)
            }
        }
    }

    override suspend fun loadScene(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset> =
        sceneLoader.loadSceneAssets(activity, scene)

    /**
     * Does nothing when the promoted app has no icon URL.
     */
    override suspend fun loadPromotedApp(promotedApp: AdPromotedApp) {
        promotedApp.iconUrl?.let { sceneLoader.loadPromotedAppAsset(it) }
    }

    private companion object {
        /**
         * Any scene type outside this set is filtered out in loadAd, so the else branch in scene()
         * only ever sees "html".
         */
        val SCENE_TYPES = setOf("image", "video", "vast", "html")
    }
}

/**
 * Without a link in the markup, the scene gets a null URL and no click trackers.
 */
private fun CreativeConfigDto.link() = AdLink.Fullscreen(link?.url, link?.clicktrackers.orEmpty())

/**
 * Without events in the markup, the video gets an empty tracking object.
 */
private fun CreativeConfigDto.tracking(): AdVideoTracking {
    val events = events ?: return AdVideoTracking()
    val byName = mapOf(
        "start" to events.start, "firstQuartile" to events.firstQuartile, "midpoint" to events.midpoint,
        "thirdQuartile" to events.thirdQuartile, "complete" to events.complete, "mute" to events.mute,
        "unmute" to events.unmute, "pause" to events.pause, "resume" to events.resume,
    )
    // Named event lists are looked up like the VAST ones, so markup and VAST video tracking end up
    // with the same shape; progress entries become TimeTrackers, which videoTracking sorts by
    // time.
    return videoTracking(byName::get, events.progress.map { AdVideoTracking.TimeTracker(it.offset, it.url) })
}

/**
 * The stream flag picks Streaming over Download, and size and duration are copied from the markup
 * into VideoMetadata.
 */
private fun CreativeConfigDto.video(index: Int, bid: BidResponse, url: String, link: AdLink.Fullscreen, tracking: AdVideoTracking) =
    FullscreenAdScene.Video(
        uuid = randomUUID(),
        index = index,
        id = id,
        link = link,
        promotedApp = bid.promotedApp,
        config = config(),
        url = url,
        preloadStrategy = if (stream) VideoPreloadStrategy.Streaming else VideoPreloadStrategy.Download,
        videoMetadata = VideoMetadata(sizeBytes = size, durationMs = duration),
        tracking = tracking,
    )

/**
 * Fills in defaults: a missing close delay is 0, and only close type "store" gives GoToStore. The
 * CTA is enabled exactly when it has text, and a missing store section gives the default
 * StoreConfig. A progress position such as "bottom_right" has its underscores removed and is
 * matched to an enum name ignoring case, and an unknown one falls back to BottomLeft. An
 * unparsable colour becomes opaque white 0xFFFFFFFF, and an unknown redirect value gives null.
 */
private fun CreativeConfigDto.config() = SceneConfig(
    closeConfig = CloseConfig(
        delay = close?.delay ?: 0,
        type = if (close?.type == "store") CloseButtonType.GoToStore else CloseButtonType.Close,
    ),
    bubbleOverlayConfig = BubbleOverlayConfig(enabled = bubble),
    ctaConfig = CtaConfig(enabled = cta != null, text = cta),
    privacyConfig = PrivacyConfig(enabled = privacy),
    storeConfig = store?.let { StoreConfig(enabled = true, delay = it.delay, dismissable = it.dismissable) } ?: StoreConfig(),
    muteConfig = MuteConfig(enabled = mute),
    progressConfig = progress?.let { dto ->
        ProgressbarConfig(
            enabled = true,
            position = LayoutPosition.entries.firstOrNull { it.name.equals(dto.position?.replace("_", ""), ignoreCase = true) }
                ?: LayoutPosition.BottomLeft,
            color = dto.color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: 0xFFFFFFFF.toInt(),
        )
    } ?: ProgressbarConfig(),
    autoCloseEnabled = autoclose,
    loadingStrategy = if (preload) LoadingStrategy.DownloadAndPreload else LoadingStrategy.DownloadOnly,
    loadingCardEnabled = loadingcard,
    redirectionStrategy = when (redirect) {
        "all" -> RedirectionStrategy.AllowAll
        "click" -> RedirectionStrategy.OnlyClick
        "none" -> RedirectionStrategy.DisableAll
        else -> null
    },
    overlay = overlay,
)
