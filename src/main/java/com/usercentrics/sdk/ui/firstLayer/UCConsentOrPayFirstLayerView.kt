package com.usercentrics.sdk.ui.firstLayer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import com.usercentrics.sdk.models.settings.PredefinedUILinkType
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.accessibility.accessibleTouchTarget
import com.usercentrics.sdk.ui.accessibility.applyFocusRingForeground
import com.usercentrics.sdk.ui.components.UCButtonType
import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.components.drawable.ThemedDrawable
import com.usercentrics.sdk.ui.extensions.setLocalizedContentDescription
import com.usercentrics.sdk.ui.firstLayer.component.addCloseButton
import com.usercentrics.sdk.ui.firstLayer.component.addContinueWithoutAccepting
import com.usercentrics.sdk.ui.firstLayer.component.addHeaderImage
import com.usercentrics.sdk.ui.firstLayer.component.addLinks
import com.usercentrics.sdk.ui.firstLayer.component.addMessageAndReadMoreButton
import com.usercentrics.sdk.ui.firstLayer.component.addPoweredBy
import com.usercentrics.sdk.ui.firstLayer.component.addTitle
import com.usercentrics.sdk.ui.popup.LanguagePopup
import com.usercentrics.sdk.ui.theme.UCThemeData

/**
 * First-layer banner for consent-or-pay: a weighted scroll area holding header, title, subscribe
 * and accept cards, message and links, followed by a fixed footer outside the scroll area.
 */
internal class UCConsentOrPayFirstLayerView(
    context: Context,
    theme: UCThemeData,
    cornerRadius: Float,
    viewModel: UCFirstLayerViewModel,
) : LinearLayoutCompat(context) {

    /**
     * Fill viewport stretches short content to the full visible height.
     */
    private val scrollView: NestedScrollView by lazy {
        NestedScrollView(context).apply {
            id = R.id.ucBannerFirstLayerScrollContainer
            orientation = VERTICAL
            isFillViewport = true
        }
    }

    private val scrollableContainer: LinearLayoutCompat by lazy {
        LinearLayoutCompat(context).apply {
            orientation = VERTICAL
        }
    }

    private val footerSeparator: View

    init {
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
        // Container is width-matching and height-wrapping, so its height exceeds the scroll view's
        // exactly when content overflows.
        scrollView.addView(scrollableContainer, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        /* Add close view */
        if (viewModel.isCloseAfterHeaderImage) {
            scrollableContainer.addHeaderImage(cornerRadius, viewModel)
            addCloseViewIfNeeded(theme, viewModel)
        } else {
            addCloseViewIfNeeded(theme, viewModel)
            scrollableContainer.addHeaderImage(cornerRadius, viewModel)
        }


        /* Add CoP UI */
        val largeSpacing = resources.getDimensionPixelOffset(R.dimen.ucConsentOrPayElementSpacing)

        scrollableContainer.addTitle(theme, viewModel.title, languageElement = buildLanguageIcon(theme, viewModel))
        // Picks the first SUBSCRIBE button across all rows; the card is still added when none is
        // found, receiving null.
        val subscribeButton = viewModel.buttons.flatten().firstOrNull { it.type == UCButtonType.SUBSCRIBE }
        addConsentOrPayCard(scrollableContainer, theme, viewModel, viewModel.subscribeCardText, subscribeButton)
        val allowButton = viewModel.buttons.flatten().firstOrNull { it.type == UCButtonType.ACCEPT_ALL }
        addConsentOrPayCard(scrollableContainer, theme, viewModel, viewModel.acceptCardText, allowButton)
        scrollableContainer.addMessageAndReadMoreButton(theme, viewModel, largeSpacing)
        // The subscriber login link is excluded from the link list here.
        scrollableContainer.addLinks(
            theme,
            viewModel,
            exceptIn = setOf(PredefinedUILinkType.SUBSCRIBER_LOGIN)
        )

        /* Add footer */
        footerSeparator = addSeparator(this, theme)
        addPoweredBySpacing(this, viewModel)
        addPoweredBy(theme, viewModel)

        // In right-to-left layouts, relative gravity is resolved across the whole view tree after
        // all children are added.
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

    /**
     * Returns null, so the title gets no language element, when no language data exists or the
     * theme hides the switcher.
     */
    private fun buildLanguageIcon(
        theme: UCThemeData,
        viewModel: UCFirstLayerViewModel,
    ): View? {
        val language = viewModel.language ?: return null
        if (theme.hideLanguageSwitcher) return null
        // Square size taken from the header bar item dimension, with the same padding on every
        // side.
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
        languageIcon.setOnClickListener {
            LanguagePopup(languageIcon.context, theme)
                .setLanguageSelectedListener { viewModel.onSelectLanguage(it) }
                .show(languageIcon, language.available, language.selected.isoCode)
        }
        // Posted so the focus ring is applied after the view is attached and sized.
        languageIcon.post { languageIcon.applyFocusRingForeground() }
        return languageIcon
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Shows the footer separator only while content overflows the scroll viewport, so it marks
        // hidden content below; recomputed on every layout pass because heights change after
        // measuring.
        footerSeparator.visibility = if (scrollView.height < scrollableContainer.height) {
            VISIBLE
        } else {
            GONE
        }
    }

}
