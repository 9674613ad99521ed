package com.usercentrics.sdk.ui.popup

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.usercentrics.sdk.models.settings.PredefinedUILanguage
import com.usercentrics.sdk.ui.theme.UCThemeData

/**
 * A menu of the available languages at the anchor, the selected one checked.
 */
@Suppress("UNUSED_PARAMETER")
internal class LanguagePopup(private val context: Context, theme: UCThemeData) {
    private var listener: (PredefinedUILanguage) -> Unit = {}

    fun setLanguageSelectedListener(listener: (PredefinedUILanguage) -> Unit) = apply { this.listener = listener }

    fun show(anchor: View, available: List<PredefinedUILanguage>, selectedIsoCode: String) {
        val popup = PopupMenu(context, anchor)
        available.forEachIndexed { index, language ->
            popup.menu.add(0, index, index, language.isoCode.uppercase()).isChecked = language.isoCode == selectedIsoCode
        }
        popup.menu.setGroupCheckable(0, true, true)
        popup.setOnMenuItemClickListener { item ->
            listener(available[item.itemId])
            true
        }
        popup.show()
    }
}
