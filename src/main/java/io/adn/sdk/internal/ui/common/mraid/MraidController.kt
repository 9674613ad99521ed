package io.adn.sdk.internal.ui.common.mraid

import android.app.Activity
import android.view.View
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import kotlinx.coroutines.flow.Flow

/** An HTML (MRAID) ad page: its loading, its web view and its events. */
internal interface MraidController {
    val event: Flow<MraidControllerEvent>

    fun awaitHtmlLoadEvent(enabled: Boolean)
    fun destroy()
    fun getView(): View?
    fun isLoaded(): Boolean
    suspend fun loadContent(activity: Activity, content: String): Result<Unit>
    suspend fun loadFile(activity: Activity, filePath: String): Result<Unit>
    fun prepareForDisplay()
    fun setRedirectionStrategy(strategy: RedirectionStrategy)
    fun show()
    fun updateForegroundState(isForeground: Boolean)
    fun updateLayoutMetrics(metrics: MraidLayoutMetrics)
}
