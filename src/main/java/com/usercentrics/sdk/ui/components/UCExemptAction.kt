/*
 * A card view that inflates its own layout on construction, then bind fills the title and
 * description from a UCExemptActionPM. It keeps a local opted-out flag that the button flips. Each
 * click passes the new state to the model's callback and relabels the button. style sets the card
 * background and text styles from a theme.
 */
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.components.cards.UCExemptActionPM
import com.usercentrics.sdk.ui.components.cards.getCardBackground
import com.usercentrics.sdk.ui.theme.UCThemeData

internal class UCExemptAction @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The lazy lookups run on first access, after init has inflated the layout; the !! throws if
     * the layout lacks the id.
     */
    private val ucExemptActionTitle: UCTextView by lazy { findViewById<UCTextView>(R.id.ucExemptActionTitle)!! }
    private val ucExemptActionDescription: UCTextView by lazy { findViewById<UCTextView>(R.id.ucExemptActionDescription)!! }
    private val ucExemptActionButton: UCButton by lazy { findViewById<UCButton>(R.id.ucExemptActionButton)!! }

    /**
     * Seeded by bind from the model, then changed only by button clicks.
     */
    private var isOptedOut: Boolean = false

    init {
        initLayout(context)
    }

    fun bind(model: UCExemptActionPM) {
        ucExemptActionTitle.text = model.title
        ucExemptActionDescription.text = model.description
        isOptedOut = model.initialOptedOut
        updateButtonLabel()
        // Each bind replaces the listener. A click flips the flag, notifies the model, then
        // relabels: starting false, one click sends true and shows "Opt in all".
        ucExemptActionButton.setOnClickListener {
            isOptedOut = !isOptedOut
            model.onToggleAll(isOptedOut)
            updateButtonLabel()
        }
    }

    private fun updateButtonLabel() {
        // The label names what the next click will do.
        ucExemptActionButton.text = if (isOptedOut) OPT_IN_ALL_LABEL_PLACEHOLDER else OPT_OUT_ALL_LABEL_PLACEHOLDER
    }

    fun style(theme: UCThemeData) {
        val context = context
        val colorPalette = theme.colorPalette

        background = getCardBackground(colorPalette, context)
        ucExemptActionTitle.styleBody(theme, true)
        ucExemptActionDescription.styleBody(theme)
    }

    private fun initLayout(context: Context) {
        // Passing this as the root attaches the inflated views directly inside this layout.
        LayoutInflater.from(context)
            .inflate(R.layout.uc_exempt_action, this)
    }

    companion object {
        // Placeholder button labels.
        private const val OPT_OUT_ALL_LABEL_PLACEHOLDER = "Opt out all"
        private const val OPT_IN_ALL_LABEL_PLACEHOLDER = "Opt in all"
    }
}
