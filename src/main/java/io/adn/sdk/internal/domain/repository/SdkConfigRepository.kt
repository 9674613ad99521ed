package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.publisher.AdnMediationType

internal interface SdkConfigRepository {
    val initConfig: RemoteInitConfig
    fun getTcfMode(): TcfMode
    fun isSelfAttributionTrackingEnabled(): Boolean
    fun setAdsMuted(muted: Boolean)
    fun setMediationType(mediationType: AdnMediationType)
    fun setParameter(key: String, value: Any)
    fun setTestMode(testing: Boolean)
}
