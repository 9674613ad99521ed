/*
 * Suspend wrapper around GartelorLink.startLinking, with the Context and PlacementType fixed at
 * construction.
 */
package co.gartelor.bridge.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.PlacementType

internal class StartLinkingAction(
    private val context: Context,
    private val placementType: PlacementType,
) {

    suspend operator fun invoke() {
        // Each invoke reuses both stored values.
        GartelorLink.startLinking(context, placementType)
    }
}
