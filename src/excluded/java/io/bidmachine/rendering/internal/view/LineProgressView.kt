/*
 * Draws a horizontal progress bar across the padded width. A track line in lineBackgroundColor
 * runs the full width, and a line in lineColor runs over it from the left edge for percent of that
 * width. Progress arrives through onProgressChanged, which only stores percent and schedules a
 * redraw.
 */
package io.bidmachine.rendering.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import io.bidmachine.rendering.internal.ProgressListener
import io.bidmachine.rendering.internal.Styleable
import io.bidmachine.rendering.internal.ViewColors
import io.bidmachine.rendering.model.AppearanceParams

@SuppressLint("ViewConstructor")
internal class LineProgressView(context: Context) : View(context), Styleable, ProgressListener {

    /**
     * Expected on a 0 to 100 scale; it is not clamped.
     */
    var percent = 0f
    /**
     * A color value of 0 is fully transparent, so no track shows until a fill color is applied.
     */
    var lineBackgroundColor = 0
    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var lineColor = ViewColors.FOREGROUND

    /**
     * Only percent is used. postInvalidate allows calling this off the UI thread.
     */
    override fun onProgressChanged(currentSec: Long, totalSec: Long, percent: Float) {
        this.percent = percent
        postInvalidate()
    }

    /**
     * Colors are read only in onDraw, so changes show at the next redraw.
     */
    override fun applyAppearance(appearanceParams: AppearanceParams) {
        appearanceParams.fillColor?.let {
            lineBackgroundColor = it.toInt()
        }
        appearanceParams.strokeColor?.let {
            lineColor = it.toInt()
        }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width - paddingLeft - paddingRight
        // The stroke is as thick as measuredHeight, so a line centered here fills the view's
        // height.
        val y = paddingTop + (measuredHeight / 2f)

        linePaint.color = lineBackgroundColor
        canvas.drawLine(paddingLeft.toFloat(), y, (paddingLeft + width).toFloat(), y, linePaint)

        linePaint.color = lineColor
        // For example, 300 px of content at 40 percent gives a 120 px foreground line.
        val currentProgressWidth = width * percent / 100
        canvas.drawLine(paddingLeft.toFloat(), y, (paddingLeft + currentProgressWidth).toFloat(), y, linePaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Line thickness follows the measured height after every measure.
        linePaint.strokeWidth = measuredHeight.toFloat()
    }
}
