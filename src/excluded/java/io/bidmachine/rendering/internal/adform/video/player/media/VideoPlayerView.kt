/*
 * Shows a MediaPlayer's video in a view by filling a FrameLayout with an aspect-ratio texture
 * view. When the texture becomes available, a Surface is built on it and handed to whichever
 * player is set. Swapping players detaches the surface from the old one and attaches it to the new
 * one. The player's video size, and later size changes, set the texture view's aspect ratio.
 */
package io.bidmachine.rendering.internal.adform.video.player.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Gravity
import android.view.Surface
import android.view.ViewGroup
import android.widget.FrameLayout
import io.bidmachine.rendering.internal.adform.video.player.SurfaceTextureListener
import io.bidmachine.rendering.internal.view.AspectRatioTextureView

@SuppressLint("ViewConstructor")
internal class VideoPlayerView(context: Context) : FrameLayout(context) {

    private val textureView = AspectRatioTextureView(context).apply {
        surfaceTextureListener = SurfaceTextureHandler()
    }
    /**
     * Owned by this view: only releaseSurface frees it, after it has been detached from the
     * player.
     */
    private var surface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null
    var listener: VideoPlayerListener? = null

    init {
        addView(
            textureView,
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
    }

    /**
     * runCatching swallows any exception from setSurface, and the Result is ignored.
     */
    private fun applySurface(surface: Surface?) = runCatching {
        mediaPlayer?.setSurface(surface)
    }

    private fun releaseSurface() {
        surface?.release()
        surface = null
    }

    /**
     * Detaches before releasing, and leaves the MediaPlayer itself unreleased. Clearing the
     * texture listener stops later callbacks from building a new surface.
     */
    fun release() {
        applySurface(null)
        releaseSurface()
        mediaPlayer = null

        textureView.surfaceTextureListener = null
    }

    fun setMediaPlayer(mediaPlayer: MediaPlayer?) {
        // The field still holds the previous player here, so this detaches that player.
        applySurface(null)

        this.mediaPlayer = mediaPlayer?.apply {
            // For example, 1280x720 gives about 1.78; a height of 0 gives Infinity or NaN, which
            // is passed on unchanged.
            val videoAspectRatio = videoWidth.toFloat() / videoHeight
            setVideoAspectRatio(videoAspectRatio)

            setOnVideoSizeChangedListener(VideoSizeListener())
        }

        // Null until the texture is available, in which case the surface callback attaches it
        // later.
        applySurface(surface)
    }

    fun setVideoAspectRatio(videoAspectRatio: Float) {
        textureView.setVideoAspectRatio(videoAspectRatio)
    }

    private inner class VideoSizeListener : MediaPlayer.OnVideoSizeChangedListener {

        override fun onVideoSizeChanged(player: MediaPlayer, width: Int, height: Int) {
            val videoAspectRatio = width.toFloat() / height
            setVideoAspectRatio(videoAspectRatio)
        }
    }

    private inner class SurfaceTextureHandler : SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            val newSurface = Surface(surfaceTexture)
            // The new surface is attached before the old one is released, so the player never
            // holds a released surface.
            applySurface(newSurface)
            releaseSurface()
            this@VideoPlayerView.surface = newSurface
        }

        /**
         * Returning true tells the TextureView to release the SurfaceTexture itself; the
         * Surface built on it is detached from the player and released first.
         */
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // The listener is told before the surface is detached.
            listener?.onSurfaceDestroyed()
            applySurface(null)
            releaseSurface()
            return true
        }
    }
}
