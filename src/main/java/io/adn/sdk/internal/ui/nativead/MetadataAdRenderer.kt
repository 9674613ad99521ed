package io.adn.sdk.internal.ui.nativead

import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeMediaOptions

/**
 * The texts of a native ad while its media still loads: no views yet.
 */
internal class MetadataAdRenderer(private val metadata: NativeAdMetadata) : AdnNativeAdRenderer {
    override val uuid: String = randomUUID()
    override val title: String? = metadata.title?.text
    override val iconUri: Uri? = metadata.icon?.url?.let(Uri::parse)
    override val body: String? = metadata.body?.value
    override val callToAction: String? = metadata.cta?.value
    override val advertiser: String? = metadata.advertiser?.value
    override val aspectRatio: Float = metadata.mainMedia?.aspectRatio ?: 0f
    override val mainMediaView: View? = null
    override val privacyView: View? = null

    override fun customData(id: Int): String? = when (val asset = metadata.assets.find { it.id == id }) {
        is NativeAdAsset.Title -> asset.text
        is NativeAdAsset.Data -> asset.value
        else -> null
    }

    override fun customMedia(id: Int): Uri? = null

    override fun mainMediaComposable(options: AdnNativeMediaOptions, onClicked: () -> Unit): @Composable () -> Unit = {}
}
