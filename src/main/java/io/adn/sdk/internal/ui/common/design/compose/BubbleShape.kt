/*
 * Builds a speech-bubble outline: a rectangle with four rounded corners that fills the given size,
 * plus a curved tail hanging below the bottom edge near the horizontal middle. The path is traced
 * clockwise from the end of the top-left corner, and the tail is inserted while the bottom edge is
 * walked from right to left. The tail extends tickHeight pixels below size.height, so it is drawn
 * outside the size the shape was given.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class BubbleShape(
    private val cornerRadiusDp: Dp,
    private val tickHeightDp: Dp,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // Both dimensions are converted to pixels to match the pixel size passed in.
        // layoutDirection is never read, so the tail sits in the same place in right-to-left
        // layouts.
        val cornerRadius = with(density) { cornerRadiusDp.toPx() }
        val tickHeight = with(density) { tickHeightDp.toPx() }
        // At a ratio of 1.0, the tail's base scale equals its height; a 10px tickHeight gives a
        // tickWidth of 10px.
        val tickWidth = tickHeight * TICK_WIDTH_RATIO
        val tipX = size.width * TIP_X_RATIO

        val path =
            Path().apply {
                // 1. Top edge + top-right corner
                moveTo(cornerRadius, 0f)
                lineTo(size.width - cornerRadius, 0f)
                // Arc angles run clockwise from the positive x axis in this y-down space. Starting
                // at 270 begins at the top of the corner oval, where the edge line ended, and the
                // 90-degree sweep ends on the right edge.
                arcTo(
                    rect = Rect(size.width - cornerRadius * 2, 0f, size.width, cornerRadius * 2),
                    startAngleDegrees = 270f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )

                // 2. Right edge
                lineTo(size.width, size.height - cornerRadius)

                // 3. Bottom-right corner
                arcTo(
                    rect =
                        Rect(
                            size.width - cornerRadius * 2,
                            size.height - cornerRadius * 2,
                            size.width,
                            size.height,
                        ),
                    startAngleDegrees = 0f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )

                // Tick with bezier curves for natural speech bubble tail
                val tickEndY = size.height + tickHeight

                // Start from bottom-right, approach tip
                lineTo(tipX + tickWidth * 1.5f, size.height)
                // For a 200x100 bubble with a 10px tickHeight, tipX is 100. The bottom edge runs
                // to x 115, this cubic ends at the tip (95, 110), and the quadratic below returns
                // to (97, 100). The tip therefore leans left of tipX, and the tail's base spans x
                // 97 to 115.
                cubicTo(
                    // Right edge of tick base, curve outward and down
                    tipX + tickWidth * 0.6f,
                    size.height,
                    tipX + tickWidth * 0.0f,
                    size.height + tickHeight * 0.9f,
                    // Tip of the tail
                    tipX - tickWidth * 0.5f,
                    tickEndY,
                )

                // Back up from the tip
                quadraticBezierTo(
                    tipX - tickWidth * 0.4f,
                    size.height + tickHeight * 0.4f,
                    // Curve up towards left anchor
                    tipX - tickWidth * 0.3f,
                    size.height,
                )

                // Back to bottom edge
                lineTo(cornerRadius, size.height)

                // 4. Bottom-left corner
                arcTo(
                    rect =
                        Rect(
                            0f,
                            size.height - cornerRadius * 2,
                            cornerRadius * 2,
                            size.height,
                        ),
                    startAngleDegrees = 90f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )

                // 5. Left edge
                lineTo(0f, cornerRadius)

                // 6. Top-left corner
                arcTo(
                    rect = Rect(0f, 0f, cornerRadius * 2, cornerRadius * 2),
                    startAngleDegrees = 180f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )

                // The last arc already ends at (cornerRadius, 0), the starting point, so close
                // only seals the contour.
                close()
            }

        // A Generic outline is used because the tail makes the path neither a plain nor a rounded
        // rectangle.
        return Outline.Generic(path)
    }

    companion object {
        private const val TICK_WIDTH_RATIO = 1.0f
        private const val TIP_X_RATIO = 0.5f
    }
}
