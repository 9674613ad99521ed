/*
 * Builds the bid token handler and the debug info use case from arguments and values outside the
 * module graph, so neither needs SdkInjector.sdkModule to exist when created.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.handler.BidTokenHandler
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.internal.domain.usecase.LogSdkDebugInfoUseCase
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback

/**
 * Entry points that work before initialization, so they take nothing from the module graph up
 * front.
 */
internal fun bidTokenHandler(
    placement: AdnAdPlacement,
    callback: AdnBidTokenCallback,
    sdkInitializer: SdkInitializer,
): BidTokenHandler = BidTokenHandler(placement, callback, sdkInitializer)

/**
 * Passing a lambda defers the graph lookup to each call of it. The lambda returns null until
 * SdkInjector.sdkModule has been set.
 */
internal fun logSdkDebugInfoUseCase(): LogSdkDebugInfoUseCase =
    LogSdkDebugInfoUseCase(sdkConfigsDataSource) {
        if (SdkInjector.isModuleInitialized) SdkInjector.sdkModule.sdkSessionRepository else null
    }
