package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import io.adn.sdk.internal.ui.common.model.ClickPosition

/**
 * Tells touches, taps and swipes (with their length in seconds) apart.
 */
internal class GestureHandler(context: Context) {
    private var onTouch: (() -> Unit)? = null
    private var onClick: ((ClickPosition) -> Unit)? = null
    private var onSwipe: ((Double) -> Unit)? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onClick?.invoke(ClickPosition(e.x.toInt(), e.y.toInt()))
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1?.downTime ?: e2.downTime
            onSwipe?.invoke((e2.eventTime - start) / 1000.0)
            return true
        }
    })

    fun onTouchEvent(event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) onTouch?.invoke()
        detector.onTouchEvent(event)
    }

    fun setCallbacks(onTouch: () -> Unit, onClick: (ClickPosition) -> Unit, onSwipe: (Double) -> Unit) {
        this.onTouch = onTouch
        this.onClick = onClick
        this.onSwipe = onSwipe
    }

    fun clear() {
        onTouch = null
        onClick = null
        onSwipe = null
    }
}
