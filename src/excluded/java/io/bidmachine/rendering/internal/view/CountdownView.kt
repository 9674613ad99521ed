/*
 * Draws a circular countdown: a filled disc, a ring on top that shrinks as time passes, and the
 * whole seconds left as centered text. A TickTask reposts itself on the UI thread, advances
 * ElapsedTimer and pushes the progress and seconds through setProgress, which schedules a redraw.
 * ElapsedTimer counts time only while the view is shown and not hidden. The length comes from
 * setDurationMs, and start() arms a run. scheduleTick and cancelTick resume and pause the run, and
 * FinishListener is told once per start when the elapsed time reaches the duration.
 */
package io.bidmachine.rendering.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.SystemClock
import android.view.View
import io.bidmachine.rendering.internal.Callback
import io.bidmachine.rendering.internal.Styleable
import io.bidmachine.rendering.internal.ViewColors
import io.bidmachine.rendering.model.AppearanceParams
import io.bidmachine.util.UiUtils
import io.bidmachine.util.dpToPx
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.min

@SuppressLint("ViewConstructor")
internal class CountdownView(context: Context) : View(context), Styleable {

    /**
     * Delay in milliseconds between ticks, passed to UiUtils.onUiThread each time a TickTask is
     * posted.
     */
    private val durationMs: Long = 16
    internal val backgroundArcPaint: Paint
    internal val mainArcPaint: Paint
    internal val textPaint: Paint

    private val bounds: RectF = RectF()
    private val arcBounds: RectF = RectF()

    private val timer = ElapsedTimer()

    private var centerX = 0f
    private var centerY = 0f
    private var strokeWidth = 0f
    /**
     * Whole seconds shown in the label. While it is 0, onDraw draws nothing, so the view is blank
     * before the first tick and once the countdown has run out.
     */
    private var remainingSeconds = 0

    var listener: FinishListener? = null
    private var tickTask: Runnable? = null

    /**
     * Elapsed share of the duration, from 0 to 100. drawArcs turns it into the sweep of the ring.
     */
    private var progressPercent = 100f
    /**
     * Nothing in this class assigns it, so the sweep is always negative and the ring is drawn
     * counterclockwise.
     */
    private var direction: Byte = -1 // 1 == clockwise, -1 == counterclockwise
    /**
     * finished lets the listener fire only once per start. running is set by start() and never
     * cleared in this class, so finishIfRunning and scheduleTick act only after the first start.
     */
    private val finished = AtomicBoolean(false)
    private val running = AtomicBoolean(false)

    /**
     * TickTask checks this together with isShown; while it is true, time is not counted.
     */
    private var hidden = false

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        backgroundArcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ViewColors.BACKGROUND
            style = Paint.Style.FILL
        }

        mainArcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ViewColors.FOREGROUND
            style = Paint.Style.STROKE
        }

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ViewColors.FOREGROUND
            style = Paint.Style.FILL
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }

        // Provisional values: updateLayout replaces the center with the middle of the real bounds
        // once the size is known.
        centerX = dpToPx(context, 54f)
        centerY = dpToPx(context, 54f)
        strokeWidth = dpToPx(context, 3f)
        mainArcPaint.strokeWidth = strokeWidth

        // At construction width and height are 0, so the bounds collapse; onSizeChanged recomputes
        // them.
        updateLayout()
    }

    /**
     * At 25 percent the sweep is -1 * (360 - 90) = -270, so three quarters of the ring remain,
     * starting at the top.
     */
    private fun drawArcs(canvas: Canvas) {
        // The remaining part of the circle, drawn in the configured direction
        val sweep = direction * (360f - progressPercent * 360f * 0.01f)
        // The background paint is FILL, so this full circle paints a solid disc behind the ring.
        canvas.drawArc(bounds, 0f, 360f, false, backgroundArcPaint)
        // In Canvas angles, 270 degrees is the top of the oval.
        canvas.drawArc(arcBounds, 270f, sweep, false, mainArcPaint)
    }

    private fun drawLabel(canvas: Canvas) {
        // ascent is negative and descent is positive, so lowering the baseline by minus half their
        // sum centers the glyphs on centerY. With ascent -40 and descent 10, the baseline sits at
        // centerY + 15.
        val textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(remainingSeconds.toString(), centerX, textY, textPaint)
    }

    private fun finishIfRunning() {
        // compareAndSet lets only the first caller after start() through, so repeated finish
        // checks do not notify twice.
        if (running.get() && finished.compareAndSet(false, true)) {
            listener?.onFinished()
        }
    }

    /**
     * Label text size is the width, less both stroke widths when asked, times 0.70710677 and then
     * 0.9. A 108 px box with a 3 px stroke gives (108 - 6) * 0.636, about 64.9 px.
     */
    fun computeInnerSize(rect: RectF, compensationStroke: Boolean): Float {
        val w = if (compensationStroke) rect.width() - strokeWidth * 2 else rect.width()
        return w * 0.70710677f * 0.9f
    }

    /**
     * Fits the largest square the padded area allows and centers it in the whole view. For a 200 x
     * 120 view with 10 px padding, the side is min(180, 100) = 100, and the square spans x 50..150
     * and y 10..110. Rerun this whenever the size or the stroke width changes.
     */
    fun updateLayout() {
        val calculatedSize = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        val startX = (width - calculatedSize) / 2f
        val startY = (height - calculatedSize) / 2f
        val endX = startX + calculatedSize
        val endY = startY + calculatedSize

        bounds.set(startX, startY, endX, endY)
        centerX = bounds.centerX()
        centerY = bounds.centerY()

        // A stroke is centered on its path, so insetting by half the stroke keeps the ring inside
        // bounds.
        val inset = strokeWidth / 2
        arcBounds.set(
            bounds.left + inset,
            bounds.top + inset,
            bounds.right - inset,
            bounds.bottom - inset
        )

        textPaint.textSize = computeInnerSize(bounds, true)
    }

    fun setProgress(percent: Float, seconds: Int) {
        // Clamping keeps the sweep between 0 and 360 degrees. postInvalidate allows this to be
        // called off the UI thread.
        progressPercent = percent.coerceIn(0f, 100f)
        remainingSeconds = seconds
        postInvalidate()
    }

    /**
     * Only non-null params change anything. The stroke is truncated to whole pixels, and
     * updateLayout reruns because the ring inset and the text size depend on the stroke width.
     */
    override fun applyAppearance(appearanceParams: AppearanceParams) {
        with(appearanceParams) {
            fontStyleType?.let {
                textPaint.typeface = Typeface.create(Typeface.DEFAULT, it.typeface)
            }
            fillColor?.let {
                backgroundArcPaint.color = it.toInt()
            }
            getStrokeWidthPx(context)?.let {
                strokeWidth = it.toInt().toFloat()
                mainArcPaint.strokeWidth = strokeWidth
            }
            strokeColor?.let {
                mainArcPaint.color = it.toInt()
            }
        }
        updateLayout()
    }

    /**
     * Stops ticking and drops the listener; running and finished keep their values.
     */
    fun reset() {
        cancelTick()
        listener = null
    }

    /**
     * Pausing means the time until the next scheduleTick is not counted, because resume moves
     * lastTick to the moment of resuming.
     */
    fun cancelTick() {
        timer.pause()
        tickTask?.let { UiUtils.cancelOnUiThread(it) }
        tickTask = null
    }

    fun scheduleTick() {
        // Cancelling first keeps at most one TickTask queued. Nothing is scheduled before start()
        // or after the countdown has finished.
        cancelTick()
        if (!running.get() || finished.get()) return

        timer.resume()

        tickTask = TickTask().also {
            UiUtils.onUiThread(it, durationMs)
        }
    }

    /**
     * Clears finished and zeroes the elapsed time, so a restart begins a fresh countdown that may
     * notify again.
     */
    fun start() {
        running.set(true)
        finished.set(false)
        timer.reset()
        scheduleTick()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        if (remainingSeconds == 0) return
        drawArcs(canvas)
        drawLabel(canvas)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        updateLayout()
    }

    /**
     * Also zeroes the elapsed time, through ElapsedTimer.setDuration.
     */
    fun setDurationMs(durationMs: Long) {
        timer.setDuration(durationMs)
    }

    interface FinishListener {
        fun onFinished()
    }

    /**
     * Counts milliseconds of SystemClock.elapsedRealtime between resume and pause, capped at the
     * duration. elapsedRealtime is open so the clock can be overridden.
     */
    internal open class ElapsedTimer {
        private var duration = 0L
        private var elapsed = 0L
        private var lastTick = 0L
        private var running = false

        open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

        fun resume() {
            running = true
            lastTick = elapsedRealtime()
        }

        fun pause() {
            running = false
        }

        /**
         * Adds the time since the last tick and moves lastTick forward. The cap stops overshoot:
         * 9990 + 16 with a 10000 ms duration gives 10000.
         */
        fun accumulate() {
            if (!running) return
            val now = elapsedRealtime()
            elapsed = (elapsed + (now - lastTick)).coerceAtMost(duration)
            lastTick = now
        }

        fun setDuration(duration: Long) {
            this.duration = duration
            reset()
        }

        fun reset() {
            elapsed = 0L
            lastTick = elapsedRealtime()
        }

        /**
         * With a duration of 0 this is true from the first tick.
         */
        fun isFinished(): Boolean = elapsed >= duration

        fun getDuration(): Long = duration
        fun getElapsed(): Long = elapsed
        /**
         * Moves lastTick without counting, so time spent hidden is dropped.
         */
        fun updateLastTick() {
            lastTick = elapsedRealtime()
        }
    }

    /**
     * One tick counts time and refreshes the drawn progress only while the view is visible, then
     * either reports the finish or reposts itself. It keeps posting while hidden, so counting
     * resumes once the view shows again.
     */
    private inner class TickTask : Callback {
        override fun onRun() {
            val isVisible = !hidden && isShown

            if (isVisible) {
                timer.accumulate()
            } else {
                timer.updateLastTick()
            }

            val duration = timer.getDuration()
            val elapsed = timer.getElapsed()

            if (isVisible) {
                // ceil keeps the label above 0 while time remains: 7500 ms left out of 10000 gives
                // ceil(7.5) = 8, at 25 percent.
                val remainingSeconds = ceil((duration - elapsed) / 1000.0).toInt()
                setProgress(elapsed * 100f / duration, remainingSeconds)
            }

            // Checked even while hidden, though elapsed cannot grow then.
            if (timer.isFinished()) {
                finishIfRunning()
            } else {
                // Reposts this same instance, which tickTask still holds, so cancelTick can remove
                // it.
                UiUtils.onUiThread(this, durationMs)
            }
        }
    }
}
