package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle

/**
 * @param playerFactory Factory to create the ad video player
 * @param playAutomatically Whether the video should start playing automatically
 * @param isMute If set the player to mute
 * @param releaseOnStop Whether the player should be released by the lifecycle observer
 */
@Composable
internal fun AdVideoPlayer(
    modifier: Modifier = Modifier,
    uuid: String,
    playerFactory: () -> AdVideoPlayer,
    playAutomatically: Boolean,
    isMute: Boolean,
    releaseOnStop: Boolean,
) {
    // A new player is made only when uuid changes; other parameter changes reuse the same
    // instance.
    val adPlayer = remember(uuid) {
        playerFactory()
    }
    // Holds the player from the previous uuid so it is released once a new one replaces it.
    val lastPlayer = remember { arrayOfNulls<AdVideoPlayer>(1) }
    LaunchedEffect(adPlayer) {
        lastPlayer[0]?.takeIf { it !== adPlayer }?.release()
        lastPlayer[0] = adPlayer
    }
    // The player's view is taken once per player so AndroidView's factory always returns that
    // player's view.
    val view = remember(adPlayer) {
        adPlayer.playerView
    }

    // Keyed on isMute so the mute state is applied on first composition and on each change.
    LaunchedEffect(isMute) { adPlayer.setMute(isMute) }

    LaunchedEffect(playAutomatically) {
        if (playAutomatically) {
            adPlayer.play()
        } else {
            adPlayer.pause()
        }
    }

    // On resume, playback state is set again from playAutomatically, because onPaused always
    // pauses.
    ObserveLifecycle(
        onResume = {
            if (playAutomatically) {
                adPlayer.play()
            } else {
                adPlayer.pause()
            }
        },
        onPause = {
            // Always pause when backgrounding
            adPlayer.pause()
        },
        {
            // Release player resources if releaseOnStop is true
            if (releaseOnStop) {
                // With releaseOnStop false the player is not released here.
                adPlayer.release()
            }
        }
    )

    AndroidView(
        factory = { view },
        modifier = modifier.fillMaxSize()
    )
}
