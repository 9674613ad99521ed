/*
 * Builds the consent-or-pay first-layer banner as a vertical layout. A weighted scroll area holds
 * the header image, the close control, the title with an optional language switcher, a subscribe
 * card, an accept card, the message and the legal links. Below it sits a fixed footer with a
 * separator and the powered-by label. Each card's button is taken from the view model's button
 * rows, and its clicks go back to the view model. The footer separator starts hidden, and onLayout
 * shows it only while the content overflows the scroll area.
 */
package com.usercentrics.sdk.ui.firstLayer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import com.usercentrics.sdk.models.settings.PredefinedUILinkType
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.accessibility.accessibleTouchTarget
import com.usercentrics.sdk.ui.accessibility.applyFocusRingForeground
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCButtonSettings
import com.usercentrics.sdk.ui.components.UCButtonType
import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.drawable.ThemedDrawable
import com.usercentrics.sdk.ui.extensions.dpToPx
import com.usercentrics.sdk.ui.extensions.setLocalizedContentDescription
import com.usercentrics.sdk.ui.firstLayer.component.addCloseButton
import com.usercentrics.sdk.ui.firstLayer.component.addContinueWithoutAccepting
import com.usercentrics.sdk.ui.firstLayer.component.addHeaderImage
import com.usercentrics.sdk.ui.firstLayer.component.addLinks
import com.usercentrics.sdk.ui.firstLayer.component.addMessageAndReadMoreButton
import com.usercentrics.sdk.ui.firstLayer.component.addPoweredBy
import com.usercentrics.sdk.ui.firstLayer.component.addTitle
import com.usercentrics.sdk.ui.firstLayer.component.buildLegalLinkRow
import com.usercentrics.sdk.ui.popup.LanguagePopup
import com.usercentrics.sdk.ui.theme.UCThemeData

internal class UCConsentOrPayFirstLayerView(
    context: Context,
    theme: UCThemeData,
    cornerRadius: Float,
    viewModel: UCFirstLayerViewModel,
) : LinearLayoutCompat(context) {

    /**
     * Lazy, but first read in init, so it is always created during construction; its id identifies
     * the scroll container.
     */
    private val scrollView: NestedScrollView by lazy {
        NestedScrollView(context).apply {
            id = R.id.ucBannerFirstLayerScrollContainer
            orientation = VERTICAL
            // Stretches the content to at least the viewport height when it is shorter, which the
            // overflow check in onLayout relies on.
            isFillViewport = true
        }
    }

    /**
     * Single child of the scroll view; every element added in init before the footer goes in here.
     */
    private val scrollableContainer: LinearLayoutCompat by lazy {
        LinearLayoutCompat(context).apply {
            orientation = VERTICAL
        }
    }

    /**
     * Assigned in init, and read by onLayout to show the separator only while the content scrolls.
     */
    private val footerSeparator: View

    init {
        // Takes the direction from the current configuration so start/end margins and the RTL pass
        // below match the locale.
        layoutDirection = resources.configuration.layoutDirection
        orientation = VERTICAL

        // Add containers
        addView(
            scrollView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1f
            )
        )
        // Width 0f weight plus WRAP_CONTENT lets the scroll area take the space the footer leaves,
        // keeping the footer pinned below it.
        scrollView.addView(scrollableContainer, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        /* Add close view */
        if (viewModel.isCloseAfterHeaderImage) {
            // The view model decides whether the close control comes after the header image or
            // before it.
            scrollableContainer.addHeaderImage(cornerRadius, viewModel)
            addCloseViewIfNeeded(theme, viewModel)
        } else {
            addCloseViewIfNeeded(theme, viewModel)
            scrollableContainer.addHeaderImage(cornerRadius, viewModel)
        }


        /* Add CoP UI */
        val largeSpacing = resources.getDimensionPixelOffset(R.dimen.ucConsentOrPayElementSpacing)

        // When buildLanguageIcon returns null, the title gets no language element.
        scrollableContainer.addTitle(theme, viewModel.title, languageElement = buildLanguageIcon(theme, viewModel))
        // Picks the first SUBSCRIBE button across all rows; when none is found the card gets null and
        // is left out.
        val subscribeButton = viewModel.buttons.flatten().firstOrNull { it.type == UCButtonType.SUBSCRIBE }
        // A null button makes addConsentOrPayCard return at once, so no card appears even if card
        // text exists.
        scrollableContainer.addConsentOrPayCard(theme, viewModel, viewModel.subscribeCardText, subscribeButton)
        val allowButton = viewModel.buttons.flatten().firstOrNull { it.type == UCButtonType.ACCEPT_ALL }
        scrollableContainer.addConsentOrPayCard(theme, viewModel, viewModel.acceptCardText, allowButton)
        scrollableContainer.addMessageAndReadMoreButton(theme, viewModel, largeSpacing)
        // The subscriber login link is left out here because addConsentOrPayCard places it inside
        // the subscribe card.
        scrollableContainer.addLinks(
            theme,
            viewModel,
            exceptIn = setOf(PredefinedUILinkType.SUBSCRIBER_LOGIN)
        )

        /* Add footer */
        footerSeparator = addSeparator(theme)
        // Footer views are added to this root, not to the scroll container, so they stay visible
        // while the content scrolls.
        addPoweredBySpacing(viewModel)
        addPoweredBy(theme, viewModel)

        // Runs after every child is added, so each TextView in the tree is covered.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            resolveRelativeGravityRecursively(this)
        }
    }

    /**
     * A close link takes precedence over the close icon; with neither, nothing is added.
     */
    private fun addCloseViewIfNeeded(theme: UCThemeData, viewModel: UCFirstLayerViewModel) {
        when {
            viewModel.closeLink != null -> scrollableContainer.addContinueWithoutAccepting(theme, viewModel)
            viewModel.closeIcon -> scrollableContainer.addCloseButton(theme, viewModel)
            else -> Unit
        }
    }

    private fun buildLanguageIcon(
        theme: UCThemeData,
        viewModel: UCFirstLayerViewModel,
    ): View? {
        // No language data or a theme that hides the switcher yields null, so the title shows no
        // icon.
        val language = viewModel.language ?: return null
        if (theme.hideLanguageSwitcher) return null
        // The same size is used for width and height, so the touch target is square.
        val spacing = resources.getDimensionPixelSize(R.dimen.ucHeaderBarItemSize)
        val padding = resources.getDimensionPixelSize(R.dimen.ucHeaderBarItemPadding)
        val languageIcon = UCImageView(context).apply {
            layoutParams = LayoutParams(spacing, spacing)
            setPadding(padding, padding, padding, padding)
            setImageDrawable(
                ThemedDrawable.getLanguageIcon(context)?.also {
                    ThemedDrawable.styleIcon(it, theme)
                }
            )
            setLocalizedContentDescription(viewModel.ariaLabels.languageSelector)
            accessibleTouchTarget()
        }
        // Opens a popup anchored to the icon with the current ISO code preselected and forwards
        // the picked language to the view model.
        languageIcon.setOnClickListener {
            LanguagePopup(languageIcon.context, theme)
                .setLanguageSelectedListener { viewModel.onSelectLanguage(it) }
                .show(languageIcon, language.available, language.selected.isoCode)
        }
        // Posted so the focus ring is applied once the view is attached and sized.
        languageIcon.post { languageIcon.applyFocusRingForeground() }
        return languageIcon
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // For example, a 400px viewport with 600px of content shows the separator. With 300px of
        // content, isFillViewport stretches it to 400px, so the heights are equal and the
        // separator is hidden.
        footerSeparator.visibility = if (scrollView.height < scrollableContainer.height) {
            VISIBLE
        } else {
            GONE
        }
    }

}

/**
 * Parsed once per card at the point where the card background is built.
 */
private const val CONSENT_OR_PAY_CARD_FILL_COLOR = "#F2F2F2"

/** Appends the consent-or-pay card with its texts, its action button and, for subscribe, the subscriber login link. */
internal fun LinearLayoutCompat.addConsentOrPayCard(
    theme: UCThemeData,
    viewModel: UCFirstLayerViewModel,
    copy: UCConsentOrPayCardText?,
    button: UCButtonSettings?
) {
    // Without a button the whole card is skipped, including its texts.
    button ?: return

    val innerPadding = resources.getDimensionPixelOffset(R.dimen.ucFirstLayerInnerPadding)
    val elementSpacing = resources.getDimensionPixelOffset(R.dimen.ucConsentOrPayElementSpacing)
    // Half the inner padding separates the card's rows; for example, an inner padding of 16px
    // gives 8px below each text and above the login link.
    val cardPadding = innerPadding / 2

    val card = LinearLayoutCompat(context).apply {
        orientation = LinearLayoutCompat.VERTICAL
        setPadding(innerPadding, innerPadding, innerPadding, innerPadding)
        background = GradientDrawable().apply {
            setColor(Color.parseColor(CONSENT_OR_PAY_CARD_FILL_COLOR))
            cornerRadius = 12f.dpToPx(context)
        }
    }

    // Each text is optional and is added in the order title, message, price; a null copy leaves
    // only the button.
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
            // Only the price is centred; the title and message keep their styled gravity.
            priceView.gravity = Gravity.CENTER_HORIZONTAL
            priceView.setPadding(0, 0, 0, cardPadding)
            card.addView(priceView)
        }
    }

    val actionButton = UCButton(context)
    // The click sends this button's type to the view model, so one handler serves both cards.
    actionButton.setup(button) { viewModel.onButtonClick(button.type) }
    // The theme's button height in dp, or 48dp when it is unset, converted to pixels as a minimum.
    actionButton.minimumHeight = (theme.buttonHeightDp ?: 48).dpToPx(actionButton.context)
    card.addView(actionButton, LinearLayoutCompat.LayoutParams(
        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
    ))

    // Only the subscribe card gets the first SUBSCRIBER_LOGIN link; if legalLinks is null or has
    // no such entry, nothing is added.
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

    // Uses start/end margins so the inset mirrors in RTL, and spaces each card from the element
    // above it.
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
    // A null, empty or whitespace-only label adds no spacer, so the footer does not gain empty
    // space.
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
        // Starts hidden; UCConsentOrPayFirstLayerView.onLayout toggles it based on overflow.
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
    // Only gravity carrying the relative flag is rewritten. For example, START becomes RIGHT under
    // RTL, while LEFT or CENTER stays as set.
    if (view is TextView && view.gravity and Gravity.RELATIVE_LAYOUT_DIRECTION != 0) {
        view.gravity = Gravity.getAbsoluteGravity(view.gravity, View.LAYOUT_DIRECTION_RTL)
    }
    if (view is ViewGroup) {
        // Walks the children depth-first, so nested TextViews at any level are resolved.
        for (index in 0 until view.childCount) {
            resolveRelativeGravityRecursively(view.getChildAt(index))
        }
    }
}
