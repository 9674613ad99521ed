/*
 * Small Context extensions for reading screen density, converting pixels to dp with that density,
 * and opening a URI in a Custom Tab.
 */
package io.adn.sdk.internal.common.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

val Context.density: Float
    get() = resources.displayMetrics.density

/**
 * Reports false instead of throwing when building or launching the tab fails.
 */
fun Activity.launchCustomTab(uri: Uri) = runCatching {
    CustomTabsIntent.Builder()
        .setUrlBarHidingEnabled(true)
        .build()
        .launchUrl(this, uri)
    true
}.getOrDefault(false)

fun Context.pixelsToDp(px: Int) = (px / density).toInt()
