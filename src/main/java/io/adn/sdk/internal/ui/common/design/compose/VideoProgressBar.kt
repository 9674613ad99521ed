/*
 * Draws a thin bar whose filled width follows video playback. The BoxScope overload takes position
 * and color from a ProgressbarConfig and passes them to the plain overload. That overload shows
 * the bar only while playing. ProgressBar holds an animated fraction that each progress report
 * resets and then drives toward full, and drawBehind reads that fraction to size the fill.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.ProgressbarConfig
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor

/**
 * Being a BoxScope extension lets it use align to place the bar within the parent Box.
 */
@Composable
internal fun BoxScope.VideoProgressBar(
    config: ProgressbarConfig,
    isPlaying: Boolean,
    progress: PlaybackProgress?
) {
    VideoProgressBar(
        isPlaying = isPlaying,
        progress = progress,
        modifier = Modifier.align(config.position.toAlignment()),
        color = config.color.toColor(),
    )
}

@Composable
internal fun VideoProgressBar(
    isPlaying: Boolean,
    progress: PlaybackProgress?,
    modifier: Modifier,
    color: Color
) {
    // fillMaxWidth sits on the visibility wrapper, so the bar spans the parent's width while it
    // fades in and out.
    AnimatedVisibility(
        visible = isPlaying,
        modifier = modifier.fillMaxWidth()
    ) {
        ProgressBar(
            isPlaying = isPlaying,
            progress = progress,
            color = color,
        )
    }
}

@Composable
private fun ProgressBar(
    isPlaying: Boolean,
    progress: PlaybackProgress?,
    modifier: Modifier = Modifier,
    color: Color
) {
    // Used both as the bar's height and as its corner radius.
    val radius = 4.dp
    // Not keyed on progress, so later reports reach the fraction only through the effect below.
    val progressFraction = remember { Animatable(progress?.percentage ?: 0f) }
    // A change to either key cancels the running animation and restarts it. For example,
    // percentage 0.25 with remainingMillis 6000 fills from a quarter to full over six seconds. A
    // null progress gives 0 and duration 0, so the bar fills at once.
    LaunchedEffect(progress, isPlaying) {
        // Jump to the reported position, then run linearly to the end over the remaining time.
        progressFraction.snapTo(progress?.percentage ?: 0f)
        if (isPlaying) {
            progressFraction.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = progress?.remainingMillis ?: 0,
                    easing = LinearEasing
                )
            )
        } else {
            // Keeps the fill at the position just snapped to.
            progressFraction.stop()
        }
    }
    Box(
        modifier = modifier
            .height(radius)
            .drawBehind {
                // The fill's width is the fraction times the full width, so 0.5 covers half the
                // bar.
                drawRoundRect(
                    size = Size(progressFraction.value * size.width, size.height),
                    color = color,
                    cornerRadius = CornerRadius(radius.toPx(), radius.toPx())
                )
            })
}
