package com.usercentrics.sdk.ui.banner

import java.util.Locale

/**
 * Holds an optional locale for the banner content.
 *
 * The value is `null` until set; [reset] clears it again.
 */
internal object ContentLocaleProvider {
    /**
     * Volatile so a locale written on one thread is visible to readers on any other thread without
     * locking.
     */
    @Volatile
    var locale: Locale? = null

    fun reset() {
        locale = null
    }
}
