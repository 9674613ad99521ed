/*
 * Describes the scenes a fullscreen ad is made of and how each one behaves. Every scene kind,
 * image, video or HTML, shares a uuid, index, optional id, link, promoted app and a SceneConfig.
 * SceneConfig groups the per-control settings with defaults, so an absent setting means off, no
 * delay and the DownloadAndPreload strategy. HTML comes from a downloadable URL, a URL that is not
 * downloaded, or inline markup.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/**
 * One scene of a fullscreen ad; [index] is its place in the ad's scene list.
 */
internal sealed interface FullscreenAdScene {
    /**
     * Kept separate from id, which may be null.
     */
    val uuid: String
    val index: Int
    /**
     * Optional, unlike uuid and index, which every scene must have.
     */
    val id: String?
    val link: AdLink.Fullscreen
    /**
     * Null when the scene promotes no app.
     */
    val promotedApp: AdPromotedApp?
    val config: SceneConfig

    /**
     * An image scene adds only the image url to the shared fields.
     */
    data class Image(
        override val uuid: String,
        override val index: Int,
        override val id: String?,
        override val link: AdLink.Fullscreen,
        override val promotedApp: AdPromotedApp?,
        override val config: SceneConfig,
        val url: String,
    ) : FullscreenAdScene

    /**
     * Either field of videoMetadata may be null, and tracking defaults to no trackers.
     */
    data class Video(
        override val uuid: String,
        override val index: Int,
        override val id: String?,
        override val link: AdLink.Fullscreen,
        override val promotedApp: AdPromotedApp?,
        override val config: SceneConfig,
        val url: String,
        val preloadStrategy: VideoPreloadStrategy,
        val videoMetadata: VideoMetadata,
        val tracking: AdVideoTracking = AdVideoTracking(),
    ) : FullscreenAdScene

    /**
     * Any of the three content kinds can be marked as an end card.
     */
    data class Html(
        override val uuid: String,
        override val index: Int,
        override val id: String?,
        override val link: AdLink.Fullscreen,
        override val promotedApp: AdPromotedApp?,
        override val config: SceneConfig,
        val content: HtmlContent,
        val isEndCard: Boolean,
    ) : FullscreenAdScene
}

/** HTML of a scene; [awaitHtmlLoadEvent]: the page itself reports when it is loaded. */
internal sealed interface HtmlContent {
    val awaitHtmlLoadEvent: Boolean

    data class Downloadable(val url: String, override val awaitHtmlLoadEvent: Boolean = false) : HtmlContent
    data class NonDownloadable(val url: String, override val awaitHtmlLoadEvent: Boolean = false) : HtmlContent
    data class Embedded(val content: String, override val awaitHtmlLoadEvent: Boolean = false) : HtmlContent
}

/**
 * DownloadAndPreload is the default in SceneConfig.
 */
internal enum class LoadingStrategy {
    DownloadOnly,
    DownloadAndPreload,
}

/** The controls and behaviour of a scene. */
internal data class SceneConfig(
    val closeConfig: CloseConfig = CloseConfig(),
    val bubbleOverlayConfig: BubbleOverlayConfig = BubbleOverlayConfig(),
    val ctaConfig: CtaConfig = CtaConfig(),
    val privacyConfig: PrivacyConfig = PrivacyConfig(),
    val storeConfig: StoreConfig = StoreConfig(),
    val muteConfig: MuteConfig = MuteConfig(),
    val progressConfig: ProgressbarConfig = ProgressbarConfig(),
    val autoCloseEnabled: Boolean = false,
    val loadingStrategy: LoadingStrategy = LoadingStrategy.DownloadAndPreload,
    val loadingCardEnabled: Boolean = false,
    val redirectionStrategy: RedirectionStrategy? = null,
    val overlay: String? = null,
)

/** [delay]: seconds before the close button can be used. */
internal data class CloseConfig(val delay: Int = 0, val type: CloseButtonType = CloseButtonType.Close)
/**
 * Like the other controls below, it stays disabled unless the ad enables it.
 */
internal data class BubbleOverlayConfig(val enabled: Boolean = false)
/**
 * text may be null even when the button is enabled.
 */
internal data class CtaConfig(val enabled: Boolean = false, val text: String? = null)
internal data class PrivacyConfig(val enabled: Boolean = false)
/**
 * Whether enabled or not, the store control defaults to dismissable with no delay.
 */
internal data class StoreConfig(val enabled: Boolean = false, val delay: Int = 0, val dismissable: Boolean = true)
internal data class MuteConfig(val enabled: Boolean = false)
/**
 * toInt keeps the bits, so the Long literal 0xFFFFFFFF becomes the Int -1.
 */
internal data class ProgressbarConfig(
    val enabled: Boolean = false,
    val position: LayoutPosition = LayoutPosition.BottomLeft,
    val color: Int = 0xFFFFFFFF.toInt(),
)
