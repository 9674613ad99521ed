/*
 * Reads an opt-out flag on the IO dispatcher and writes it into stored settings only when it
 * differs from the current value, then logs the change.
 */
package co.gartelor.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdTrackingSync(private val store: PrefsStore) {
  suspend fun syncOptOutFlag(context: Context) {
    // A null result ends the sync without reading or touching settings.
    val adInfo = withContext(Dispatchers.IO) { GaidDirectBindingCoroutine(context, BooleanBinderCall)() } ?: return
    if (readOptOutFlag() == adInfo) return
    store.updateSettings(FlagUpdater(adInfo))
    info(GartelorLink.logger, "GartelorLink.Lifecycle", "Ad tracking opt-out flag updated: $adInfo")
  }
  suspend fun readOptOutFlag(): Boolean {
    return store.getSettings().isLimitAdTracking
  }
}
