package io.adn.sdk.internal.data.repository.player

import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.publisher.AdnMediaScaleMode

/** Start values and callbacks of one ad video player; positions in milliseconds. */
internal data class AdVideoPlayerConfig(
    val source: PlayerSource,
    val initialPlaybackPosition: Long,
    val loopPlayback: Boolean,
    val initialPlaybackState: Boolean,
    val initialMuteState: Boolean,
    val scaleMode: AdnMediaScaleMode,
    val useTextureSurface: Boolean,
    val onError: (String) -> Unit,
    val onFirstFrameRendered: () -> Unit,
    val onPlayerStateChanged: (VideoState) -> Unit,
)
