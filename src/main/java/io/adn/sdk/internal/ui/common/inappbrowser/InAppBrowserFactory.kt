package io.adn.sdk.internal.ui.common.inappbrowser

import android.content.Context
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser

/** The page handed to the publisher's in-app browser for a native ad click. */
internal class InAppBrowserFactory {
    fun create(
        context: Context,
        clickNavigationIndex: Int,
        link: String,
        postClickTrackers: List<String>,
        tracker: NativeAdTracker,
        externalLinkNavigator: ExternalLinkNavigator,
    ): AdnInAppBrowser = AdnInAppBrowser(link, clickNavigationIndex, postClickTrackers)
}
