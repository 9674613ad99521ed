/*
 * Holds the application context, a JSON instance created eagerly when the module is constructed,
 * and a shared-preferences data source created on first read and reused afterwards.
 */
package io.adn.sdk.internal.di.modules

import android.content.Context

import io.adn.sdk.internal.common.utils.createSdkJson
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource

import kotlinx.serialization.json.Json

internal class ProviderModuleImpl(override val appContext: Context) : ProviderModule {

    override val json: Json = createSdkJson()

    override val sharedPreferencesDataSource: SharedPreferencesDataSource by lazy {
        SharedPreferencesDataSource(appContext)
    }
}
