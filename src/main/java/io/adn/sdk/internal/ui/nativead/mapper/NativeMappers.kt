package io.adn.sdk.internal.ui.nativead.mapper

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.domain.model.ad.ClickTrackingData
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.publisher.AdnClickElement
import java.io.File

internal fun NativeAdAsset.Media.Image.mapToNativeAdImageUiState(): NativeAdImageUiState =
    NativeAdImageUiState(randomUUID(), url, resource?.filePath?.let(::File) ?: url)

internal fun mapToClickTrackingData(
    clickElement: AdnClickElement,
    useReversedPortalClick: Boolean,
    shouldFiltrerPostClickTrackers: Boolean,
): ClickTrackingData = ClickTrackingData(clickElement.key, useReversedPortalClick, shouldFiltrerPostClickTrackers)
