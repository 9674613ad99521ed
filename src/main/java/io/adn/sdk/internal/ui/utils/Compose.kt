/*
 * Compose modifier and conversion helpers for ad UI: tap handling that reports tap coordinates,
 * clicks without ripple or fully disabled, a layout modifier that places a bubble next to a touch
 * point, optional semantics, and color, size and alignment conversions. The helpers share no
 * state. Those marked @Composable must run during composition because they remember an interaction
 * source or load a resource.
 */
package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter

import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ui.LayoutPosition
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun Modifier.clickWithCoordinates(
    clickElement: AdnClickElement,
    enabled: Boolean = true,
    onClicked: (clickElement: AdnClickElement, x: Int, y: Int) -> Unit,
): Modifier {
    // When disabled, a disabled clickable replaces tap detection, so onClicked is never called.
    if (!enabled) {
        return noClickable()
    }
    val mutableInteractionSource = remember { MutableInteractionSource() }
    // Keyed on Unit, so the gesture detector is not restarted when clickElement or onClicked
    // change between recompositions.
    return this.pointerInput(Unit) {
        // Offsets are in pixels local to the element and are truncated by toInt, so 12.7 becomes
        // 12.
        detectTapGestures(
            onTap = { offset ->
                onClicked(
                    clickElement,
                    offset.x.toInt(),
                    offset.y.toInt()
                )
            }
        )
    }.hoverable(interactionSource = mutableInteractionSource, enabled = false)
}

/**
 * Maps [Int] color representation to compose [Color].
 */
internal fun Int.toColor(): Color {
    return Color(this)
}

/**
 * The same value is used for both sides, so 24 becomes a 24.dp by 24.dp square.
 */
internal fun Int.toDpSize(): DpSize = DpSize(this.dp, this.dp)

@Composable
internal fun Modifier.defaultButtonBackground(): Modifier = this.paint(
    painter = painterResource(R.drawable.adn_bgd_button),
    contentScale = ContentScale.Fit,
)

internal fun AsyncImagePainter.State.Error.message(): String {
    // Falls back to a fixed text when the throwable has no message.
    return result.throwable.message ?: "load Image error"
}

@Composable
internal fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    // indication = null below removes the ripple, while clicks still go through clickable.
    val mutableInteractionSource = remember { MutableInteractionSource() }
    return this.clickable(
        interactionSource = mutableInteractionSource,
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}

@Suppress("NoOpMethod")
internal fun Modifier.noClickable(): Modifier = this.clickable(enabled = false, onClick = {})

/**
 * Positions element near click position (which will be right under
 * or right above touch point) depending on available space.
 */
internal fun Modifier.positionBubble(
    position: ClickPosition,
    horizontalMargin: Dp = 16.dp,
    verticalMargin: Dp = 72.dp,
): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val horizontalMarginPx = horizontalMargin.roundToPx()
    val verticalMarginPx = verticalMargin.roundToPx()

    // Centers the bubble on the tap, then clamps it inside the margins. With maxWidth 1080, width
    // 200 and a 32px margin, a tap at x=50 gives -50, which is clamped to 32. A tap at 1050 gives
    // 950, which is moved to 848.
    var x = position.x - (placeable.width / 2)
    if (x < horizontalMarginPx) {
        x = horizontalMarginPx
    } else if (x + placeable.width > constraints.maxWidth - horizontalMarginPx) {
        x = constraints.maxWidth - placeable.width - horizontalMarginPx
    }

    // Kept at or above the margin so coerceIn below gets a valid range even when the bubble is
    // taller than the free space.
    val maxY = (constraints.maxHeight - placeable.height - verticalMarginPx).coerceAtLeast(verticalMarginPx)
    // Prefers placing the bubble above the touch point. With a 144px margin and height 300, a tap
    // at y=400 leaves 100 < 144, so the bubble starts at 400, below the touch.
    var y = if (position.y - placeable.height < verticalMarginPx) {
        position.y
    } else {
        position.y - placeable.height
    }

    y = y.coerceIn(verticalMarginPx, maxY)

    layout(constraints.maxWidth, constraints.maxHeight) {
        placeable.placeRelative(x, y)
    }
}

/**
 * A null description returns the modifier unchanged and adds no semantics node.
 */
internal fun Modifier.optionalContentDescription(
    contentDescription: String?,
    mergeDescendants: Boolean = true,
) = if (contentDescription != null) {
    semantics(mergeDescendants = mergeDescendants) {
        this.contentDescription = contentDescription
    }
} else {
    this
}

/**
 * Left and right map to Start and End, so they mirror in right-to-left layouts.
 */
internal fun LayoutPosition.toAlignment() = when (this) {
    LayoutPosition.TopLeft -> Alignment.TopStart
    LayoutPosition.TopRight -> Alignment.TopEnd
    LayoutPosition.BottomLeft -> Alignment.BottomStart
    LayoutPosition.BottomRight -> Alignment.BottomEnd
}
