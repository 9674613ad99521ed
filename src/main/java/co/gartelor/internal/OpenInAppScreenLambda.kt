/*
 * Opens an in-app screen only when UrlValidator accepts the URL as an allowed HTTPS address. Those
 * URLs go to presentWithRetry with the activity, screen type, params and callback. Any other URL
 * returns a Failed result naming the URL, and the launcher is not called.
 */
package co.gartelor.internal

import android.app.Activity
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.CoroutineScope

internal class OpenInAppScreenLambda(
    private val url: String,
    private val launcher: InAppScreenController,
    private val activity: Activity,
    private val screenType: InAppScreenType,
    private val params: Map<String, String>,
    private val callback: () -> Unit
) : suspend (CoroutineScope) -> InAppScreenResult {
    override suspend fun invoke(scope: CoroutineScope): InAppScreenResult {
        if (UrlValidator.isAllowedHttpsUrl(url)) {
            return launcher.presentWithRetry(
                activity,
                screenType,
                url,
                params,
                callback
            )
        } else {
            return InAppScreenResult.Failed(
                "URL not allowed: " + url
            )
        }
    }
}
