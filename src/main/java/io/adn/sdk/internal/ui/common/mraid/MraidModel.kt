package io.adn.sdk.internal.ui.common.mraid

import android.net.Uri
import android.view.ViewGroup
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import io.adn.sdk.internal.common.utils.isHttpUrl
import io.adn.sdk.publisher.AdnClickElement

/** Document-start scripts run in every frame. */
internal val ALL_ORIGINS = setOf("*")

/** Position and size of the ad view, in dp. */
internal data class MraidLayoutMetrics(
    val x: Int = 0,
    val y: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
)

internal fun ViewGroup.toAdLayoutMetrics(): MraidLayoutMetrics {
    val density = resources.displayMetrics.density
    return MraidLayoutMetrics(0, 0, (width / density).toInt(), (height / density).toInt())
}

internal fun LayoutCoordinates.toAdLayoutMetrics(density: Float): MraidLayoutMetrics {
    val position = positionInWindow()
    return MraidLayoutMetrics(
        (position.x / density).toInt(),
        (position.y / density).toInt(),
        (size.width / density).toInt(),
        (size.height / density).toInt(),
    )
}

internal enum class MraidViewState(val value: String) {
    Loading("loading"),
    Default("default"),
    Hidden("hidden"),
}

internal enum class MraidPlacementType(val value: String) {
    Interstitial("interstitial"),
}

/** Whether a page event came through the MRAID API (mraid:// URLs) or a plain link. */
internal enum class MraidEventOrigin {
    MRAID,
    LINK,
}

internal sealed class MraidWebViewEvent(val command: String, val origin: MraidEventOrigin) {
    class Close(origin: MraidEventOrigin) : MraidWebViewEvent("close", origin)

    class Open(val url: String?, val clickedElement: AdnClickElement, origin: MraidEventOrigin) :
        MraidWebViewEvent("open", origin)

    class Unsupported(command: String) : MraidWebViewEvent(command, MraidEventOrigin.MRAID)

    companion object {
        /** mraid://close, mraid://open?url=…&element=cta, or a plain http(s) link (an open). */
        fun from(uri: Uri): MraidWebViewEvent? = when {
            uri.scheme == "mraid" -> when (val command = uri.host.orEmpty()) {
                "close" -> Close(MraidEventOrigin.MRAID)
                "open" -> Open(
                    uri.getQueryParameter("url"),
                    if (uri.getQueryParameter("element") == "cta") AdnClickElement.Cta else AdnClickElement.MainMedia,
                    MraidEventOrigin.MRAID,
                )
                else -> Unsupported(command)
            }
            uri.toString().isHttpUrl() -> Open(uri.toString(), AdnClickElement.MainMedia, MraidEventOrigin.LINK)
            else -> null
        }
    }
}
