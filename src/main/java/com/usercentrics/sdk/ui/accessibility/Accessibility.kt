package com.usercentrics.sdk.ui.accessibility

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.usercentrics.sdk.ui.extensions.dpToPx

private const val MIN_TOUCH_TARGET_DP = 48
private const val FOCUS_RING_DP = 2

/** At least 48dp square, the smallest touch target the accessibility guidelines allow. */
internal fun View.accessibleTouchTarget() {
    minimumWidth = MIN_TOUCH_TARGET_DP.dpToPx(context)
    minimumHeight = MIN_TOUCH_TARGET_DP.dpToPx(context)
    isFocusable = true
}

/** A ring drawn over the view while it has the focus. */
internal fun View.applyFocusRingForeground() {
    foreground = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_focused), GradientDrawable().apply {
            setStroke(FOCUS_RING_DP.dpToPx(context), Color.BLACK)
            cornerRadius = FOCUS_RING_DP.toFloat().dpToPx(context)
        })
    }
}
