package io.adn.sdk.internal.common.utils

import android.os.Handler
import android.os.Looper

/**
 * One-shot timer on the main thread; a new start replaces the pending one.
 */
internal class Timer(private val handler: Handler = Handler(Looper.getMainLooper())) {
    private var pending: Runnable? = null

    fun start(timeoutMs: Long, onTimeout: () -> Unit) {
        cancel()
        pending = Runnable { pending = null; onTimeout() }.also { handler.postDelayed(it, timeoutMs) }
    }

    fun cancel() {
        pending?.let(handler::removeCallbacks)
        pending = null
    }
}
