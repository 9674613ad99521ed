package io.adn.sdk.internal.di

import io.adn.sdk.internal.di.modules.SdkModule

/**
 * Holds the SDK's module graph once initialization has built it.
 */
internal object SdkInjector {
    lateinit var sdkModule: SdkModule

    val isModuleInitialized: Boolean
        get() = ::sdkModule.isInitialized
}
