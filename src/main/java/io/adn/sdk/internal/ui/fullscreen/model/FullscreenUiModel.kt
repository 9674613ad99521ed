package io.adn.sdk.internal.ui.fullscreen.model

import androidx.compose.ui.graphics.Color
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.CloseConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ad.SceneConfig
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel

/** Which scene is on screen, and which one lies over it. */
internal data class FullscreenAdUiState(
    val sceneIndex: Int? = 0,
    val overlayIndex: Int? = null,
    val overlayMode: OverlayMode = OverlayMode.Transparent,
    val backgroundColor: Color = Color.Black,
)

internal enum class OverlayMode {
    Transparent,
    Blurred,
}

/** How a scene is laid over the previous one; null when it replaces it. */
internal fun FullscreenSceneViewModel.overlayMode(): OverlayMode? = when (scene.config.overlay) {
    "blurred" -> OverlayMode.Blurred
    "transparent" -> OverlayMode.Transparent
    else -> null
}

internal data class FullscreenAdSceneUiState<T : AdAssetUiState>(
    val uuid: String,
    val asset: T,
    val promotedApp: AdPromotedApp? = null,
    val areControlsVisible: Boolean = true,
    val effectiveCloseConfig: CloseConfig = asset.config.closeConfig,
    val effectiveCloseIcon: Int? = null,
    val closeButtonContentDescription: String? = "Close",
    val bubbleOverlayState: BubbleOverlayState = BubbleOverlayState.Hidden,
    val loadingVisible: Boolean = false,
    val closeClickableRatio: Float = 0f,
) {
    fun isLoading(): Boolean = loadingVisible
}

internal sealed interface AdAssetUiState {
    val config: SceneConfig

    data class Image(
        val filePath: String? = null,
        val isRedirectionEnabled: Boolean = true,
        override val config: SceneConfig,
    ) : AdAssetUiState

    data class Video(
        val playerSource: PlayerSource? = null,
        val autoPlay: Boolean = true,
        val isMuted: Boolean = false,
        val positionMs: Long = 0,
        val progress: PlaybackProgress? = null,
        val isRedirectionEnabled: Boolean = true,
        override val config: SceneConfig,
    ) : AdAssetUiState

    data class Html(
        val controller: MraidController? = null,
        override val config: SceneConfig,
    ) : AdAssetUiState
}

internal sealed interface BubbleOverlayState {
    data object Hidden : BubbleOverlayState
    data class Visible(val position: ClickPosition) : BubbleOverlayState
}

internal sealed interface UserInteractionType {
    data object Touch : UserInteractionType
    data class Swipe(val durationSeconds: Double) : UserInteractionType
}

internal enum class FullscreenAdLifecycleEvent {
    Shown,
    Displayed,
    Clicked,
    Dismissed,
    Destroyed,
}

/** [orientation]: an ActivityInfo.SCREEN_ORIENTATION_* value, or null to leave it. */
internal data class FullscreenActivityConfig(
    val orientation: Int?,
    val keepScreenOn: Boolean,
    val adRestoreEnabled: Boolean,
)

/** The icon to show: the downloaded file once there, else its URL. */
internal fun AdPromotedApp.icon(): String? = iconUrl
