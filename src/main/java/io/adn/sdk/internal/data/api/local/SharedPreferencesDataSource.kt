package io.adn.sdk.internal.data.api.local

import android.content.Context
import android.content.SharedPreferences

/**
 * Data source responsible for managing SharedPreferences for ADN.
 * It provides a centralized way to access different SharedPreferences instances.
 */
internal class SharedPreferencesDataSource(private val context: Context) {

  private fun getSharedPreferences(preferenceName: String): SharedPreferences {
    return this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
  }

  /**
   * Opened lazily on first access, so constructing this class does no disk work.
   */
  val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("ADN_SDK_PREFERENCES") }

  /**
   * Same name as the app's default preferences file, where consent tools store their values.
   */
  val cmpPreferences: SharedPreferences by lazy { getSharedPreferences("${context.packageName}_preferences") }
}
