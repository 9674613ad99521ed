/*
 * Opens a URL in whatever app handles it, and reports the outcome through optional callbacks.
 * openBrowser parses the string, builds a view intent with createIntent, checks that some activity
 * can resolve it, then starts it. Any throwable is logged through StabilityHelper and reported as
 * an error.
 */
package com.renlarix.sdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renlarix.sdk.StabilityHelper

object UrlHandler {
    /**
     * JvmOverloads lets Java callers leave out the trailing callbacks.
     */
    @JvmStatic
    @JvmOverloads
    fun openBrowser(
        url: String,
        context: Context,
        onComplete: (() -> Unit)? = null,
        onError: (() -> Unit)? = null,
    ) {
        try {
            val uri = parseUri(url)
            // When parsing yields null, neither callback runs.
            if (uri == null) {
                // Do nothing, as we can't parse the URL
                return
            }
            val browserIntent = createIntent(uri)
            // A null result means no installed activity handles this URI, so onError runs instead.
            if (browserIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(browserIntent)
                if (onComplete != null) {
                    onComplete()
                }
            } else {
                if (onError != null) {
                    onError()
                }
            }
        } catch (throwable: Throwable) {
            // A throw from onComplete itself also ends up here, so onError can follow onComplete.
            StabilityHelper.logException(this, throwable)
            if (onError != null) {
                onError()
            }
        }
    }

    fun createIntent(uri: Uri): Intent {
        return Intent(Intent.ACTION_VIEW, uri).also {
            // The new-task flag lets startActivity work from a non-Activity context, such as the
            // application context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun parseUri(url: String): Uri? {
        return Uri.parse(url)
    }
}
