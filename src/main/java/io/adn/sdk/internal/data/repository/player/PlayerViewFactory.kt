/*
 * Creates the view a player draws into, either a TextureView or a SurfaceView, and attaches it as
 * that player's video output when a player is given.
 */
package io.adn.sdk.internal.data.repository.player

import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import io.adn.sdk.publisher.AdnMediaScaleMode

/** The surface an ExoPlayer renders into. */
internal class PlayerViewFactory(private val context: Context) {
    /**
     * With a null player, the view is returned without being attached to any player.
     */
    fun create(player: ExoPlayer?, scaleMode: AdnMediaScaleMode, useTextureSurface: Boolean): View =
        if (useTextureSurface) {
            TextureView(context).also { player?.setVideoTextureView(it) }
        } else {
            SurfaceView(context).also { player?.setVideoSurfaceView(it) }
        }
}
