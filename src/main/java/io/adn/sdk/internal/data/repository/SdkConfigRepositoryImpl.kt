/*
 * Passes every SDK configuration read and write straight to SdkConfigDataSource and keeps no state
 * of its own, so each getter reflects the data source at the moment it is called.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import io.adn.sdk.publisher.AdnMediationType

internal class SdkConfigRepositoryImpl(private val dataSource: SdkConfigDataSource) : SdkConfigRepository {
    override val initConfig: RemoteInitConfig get() = dataSource.initConfig
    override fun getTcfMode(): TcfMode = dataSource.tcfMode
    override fun isSelfAttributionTrackingEnabled(): Boolean = dataSource.isSelfAttributionTrackingEnabled
    override fun setAdsMuted(muted: Boolean) { dataSource.isAdsMuted = muted }
    override fun setMediationType(mediationType: AdnMediationType) { dataSource.mediationType = mediationType }
    /**
     * Unlike the other setters, which assign data source properties, setParameter returns whatever
     * setSdkParameter returns.
     */
    override fun setParameter(key: String, value: Any) = dataSource.setSdkParameter(key, value)
    override fun setTestMode(testing: Boolean) { dataSource.isTestMode = testing }
}
