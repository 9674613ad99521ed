package com.usercentrics.sdk.ui.firstLayer

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.usercentrics.sdk.models.settings.PredefinedUILinkType
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCButtonSettings
import com.usercentrics.sdk.ui.components.UCButtonType
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.extensions.dpToPx
import com.usercentrics.sdk.ui.firstLayer.component.buildLegalLinkRow
import com.usercentrics.sdk.ui.theme.UCThemeData

private const val CONSENT_OR_PAY_CARD_FILL_COLOR = "#F2F2F2"

/** Appends the consent-or-pay card with its texts, its action button and, for subscribe, the subscriber login link. */
internal fun LinearLayoutCompat.addConsentOrPayCard(
    theme: UCThemeData,
    viewModel: UCFirstLayerViewModel,
    copy: UCConsentOrPayCardText?,
    button: UCButtonSettings?
) {
    // Without button settings nothing is added, not even an empty card, so copy alone never
    // renders.
    button ?: return

    val innerPadding = resources.getDimensionPixelOffset(R.dimen.ucFirstLayerInnerPadding)
    val elementSpacing = resources.getDimensionPixelOffset(R.dimen.ucConsentOrPayElementSpacing)
    // Half the inner padding separates stacked elements inside the card, e.g. 16px inner padding
    // gives 8px gaps.
    val cardPadding = innerPadding / 2

    val card = LinearLayoutCompat(context).apply {
        orientation = LinearLayoutCompat.VERTICAL
        setPadding(innerPadding, innerPadding, innerPadding, innerPadding)
        background = GradientDrawable().apply {
            setColor(Color.parseColor(CONSENT_OR_PAY_CARD_FILL_COLOR))
            cornerRadius = 12f.dpToPx(context)
        }
    }

    // Each text is optional and skipped when null, so the card may hold only the button.
    copy?.title?.let { title ->
        UCTextView(context).also { titleView ->
            titleView.text = title
            titleView.styleTitle(theme)
            titleView.setPadding(0, 0, 0, cardPadding)
            card.addView(titleView)
        }
    }

    copy?.message?.let { message ->
        UCTextView(context).also { messageView ->
            messageView.text = message
            messageView.styleBody(theme)
            messageView.setPadding(0, 0, 0, cardPadding)
            card.addView(messageView)
        }
    }

    copy?.price?.let { price ->
        UCTextView(context).also { priceView ->
            priceView.text = price
            priceView.styleBody(theme)
            priceView.gravity = Gravity.CENTER_HORIZONTAL
            priceView.setPadding(0, 0, 0, cardPadding)
            card.addView(priceView)
        }
    }

    val actionButton = UCButton(context)
    actionButton.setup(button) { viewModel.onButtonClick(button.type) }
    // Falls back to 48dp when the theme sets no button height.
    actionButton.minimumHeight = (theme.buttonHeightDp ?: 48).dpToPx(actionButton.context)
    card.addView(actionButton, LinearLayoutCompat.LayoutParams(
        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
    ))

    // The login link is shown only for the subscribe button, and only if a subscriber-login legal
    // link exists; the first match wins.
    if (button.type == UCButtonType.SUBSCRIBE) {
        viewModel.legalLinks
            ?.firstOrNull { it.linkType == PredefinedUILinkType.SUBSCRIBER_LOGIN }
            ?.let { subscriberLink ->
                val linkHost = FrameLayout(context).apply {
                    addView(
                        buildLegalLinkRow(context, subscriberLink, theme, viewModel),
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_HORIZONTAL
                        )
                    )
                }
                card.addView(linkHost, LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = cardPadding })
            }
    }

    // The card is inset by the inner padding on both sides and spaced from the previous element.
    addView(card, LinearLayoutCompat.LayoutParams(
        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
    ).apply {
        marginStart = innerPadding
        marginEnd = innerPadding
        topMargin = elementSpacing
    })
}

/** Adds vertical spacing only when a powered-by label is present. */
internal fun LinearLayoutCompat.addPoweredBySpacing(viewModel: UCFirstLayerViewModel) {
    // A blank label counts as absent, so no empty gap is left.
    if (!viewModel.poweredByLabel.isNullOrBlank()) {
        addView(View(context), LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelOffset(R.dimen.ucFirstLayerPoweredByVerticalMargin)
        ))
    }
}

/** Adds a hidden, themed horizontal separator and returns it. */
internal fun LinearLayoutCompat.addSeparator(theme: UCThemeData): View {
    val separator = View(context).apply {
        // Starts hidden; callers keep the returned view to show it later.
        visibility = View.GONE
        setBackgroundColor(theme.colorPalette.tabsBorderColor)
    }
    addView(separator, LinearLayoutCompat.LayoutParams(
        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
        1.dpToPx(context)
    ))
    return separator
}

/** Replaces relative (start/end) gravity of text views with absolute gravity resolved for RTL. */
internal fun resolveRelativeGravityRecursively(view: View) {
    // Only text views carrying start/end flags are rewritten; absolute gravity is left as is.
    if (view is TextView && view.gravity and Gravity.RELATIVE_LAYOUT_DIRECTION != 0) {
        // Always resolves as RTL regardless of the view's own layout direction, so START becomes
        // RIGHT.
        view.gravity = Gravity.getAbsoluteGravity(view.gravity, View.LAYOUT_DIRECTION_RTL)
    }
    // Walks the whole subtree depth-first, so nested text views are covered too.
    if (view is ViewGroup) {
        for (index in 0 until view.childCount) {
            resolveRelativeGravityRecursively(view.getChildAt(index))
        }
    }
}
