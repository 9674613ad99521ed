/*
 * Decides at the call whether a value passes the debounce, then emits it on a coroutine in the
 * given scope, so the caller never waits for subscribers.
 */
package io.adn.sdk.internal.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Emits events on [event], dropping one whose key was emitted less than [debounceTimeMs] ago.
 */
internal class DebouncedEventEmitter<T>(
    private val scope: CoroutineScope,
    private val debounceTimeMs: Long,
    private val distinctKeySelector: (T) -> Any?,
) {
    /**
     * Last accepted emission time per key. Values whose key is null share one window.
     */
    private val lastEmission = mutableMapOf<Any?, Long>()
    private val _event = MutableSharedFlow<T>(extraBufferCapacity = 16)
    val event: SharedFlow<T> = _event

    fun emit(value: T) {
        val key = distinctKeySelector(value)
        val now = System.currentTimeMillis()
        val last = lastEmission[key]
        // A dropped value does not refresh the time, so the window counts from the last emitted
        // one. With 500 ms: emitted at 1000, dropped at 1300, emitted at 1500, since 500 is not
        // below 500.
        if (last != null && now - last < debounceTimeMs) return
        lastEmission[key] = now
        // With no subscriber the shared flow discards the value. With 16 values already buffered
        // for a slow subscriber, the launched coroutine suspends until there is room.
        scope.launch { _event.emit(value) }
    }
}
