/*
 * Embeds an empty FrameLayout so a ViewVisibilityTracker can measure how much of the ad slot is on
 * screen. For each new uuid the host receives the view and tracking starts; resume and pause go to
 * the tracker, and the third lifecycle callback stops it before reporting detachment.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker

/**
 * A lightweight, transparent container view used strictly for tracking visibility.
 * It does not render any visual content itself.
 */
@Composable
internal fun AdTrackingView(
    uuid: String,
    modifier: Modifier,
    visibilityTracker: ViewVisibilityTracker,
    onViewAttached: (View) -> Unit,
    onVisiblePercentChanged: (Float) -> Unit,
    onViewDetached: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on uuid: a new ad gets a fresh view, while recompositions reuse it.
    val trackingView = remember(uuid) { FrameLayout(context) }

    AndroidView(
        factory = { trackingView },
        modifier = modifier,
    )

    LaunchedEffect(uuid) {
        // The host gets the view before tracking starts, ahead of any percent update.
        onViewAttached(trackingView)
        visibilityTracker.start(trackingView, onVisiblePercentChanged)
    }

    ObserveLifecycle(
        onResume = { visibilityTracker.resume() },
        onPause = { visibilityTracker.pause() },
        {
            // Tracking stops before the host hears the view is gone.
            visibilityTracker.stop()
            onViewDetached()
        }
    )
}
