/*
 * Wraps a UCExemptAction row for a RecyclerView list: theme styling and card margins are applied
 * once when the holder is created, so bind only forwards each model.
 */
package com.usercentrics.sdk.ui.secondLayer.component.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.components.UCExemptAction
import com.usercentrics.sdk.ui.components.cards.UCExemptActionPM
import com.usercentrics.sdk.ui.extensions.setRVMargins
import com.usercentrics.sdk.ui.theme.UCThemeData

internal class UCExemptActionViewHolder(
    theme: UCThemeData,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The cast throws ClassCastException unless the adapter creates this holder around a
     * UCExemptAction view.
     */
    private val exemptAction: UCExemptAction = itemView as UCExemptAction

    init {
        exemptAction.style(theme)
        exemptAction.setRVMargins(
            itemView.resources.getDimension(R.dimen.ucCardHorizontalMargin).toInt(),
            itemView.resources.getDimension(R.dimen.ucCardVerticalMargin).toInt(),
            true
        )
    }

    fun bind(model: UCExemptActionPM) {
        exemptAction.bind(model)
    }
}
