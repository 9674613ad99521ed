/*
 * Builds the consent banner as a dialog from the SDK's current CMP data, and converts between the
 * public second-layer state and the internal one. show() sets up the dialog, the theme and the
 * callback, then showLayer() fills the same dialog with the first layer, the consent-or-pay first
 * layer or the second layer. Buttons route through act(): the accept, deny and save choices are
 * stored through the SDK and reported once through answer(), while MORE, a deny-all gate redirect
 * and a language change rebuild the content in place. Back and the close button cancel the dialog,
 * which reports null.
 */
package com.usercentrics.sdk

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.LinearLayout
import android.widget.Switch
import com.usercentrics.sdk.models.settings.ButtonAlignment
import com.usercentrics.sdk.models.settings.PredefinedUIAriaLabels
import com.usercentrics.sdk.models.settings.PredefinedUICookieInformationLabels
import com.usercentrics.sdk.models.settings.PredefinedUICustomization
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColor
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColorToggles
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationFont
import com.usercentrics.sdk.models.settings.PredefinedUIDecision
import com.usercentrics.sdk.models.settings.PredefinedUILanguage
import com.usercentrics.sdk.models.settings.PredefinedUILanguageSettings
import com.usercentrics.sdk.models.settings.PredefinedUILink
import com.usercentrics.sdk.models.settings.PredefinedUILinkType
import com.usercentrics.sdk.models.settings.PredefinedUIStorageInformationServiceContent
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.models.settings.mergeWith
import com.usercentrics.sdk.predefinedUI.DenyAllGateResult
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer.FIRST_LAYER
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer.SECOND_LAYER
import com.usercentrics.sdk.ui.PredefinedUIInteraction
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.banner.ContentLocaleProvider
import com.usercentrics.sdk.ui.banner.SecondLayerInitialState
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCButtonSettings
import com.usercentrics.sdk.ui.components.UCButtonType
import com.usercentrics.sdk.ui.components.UCExemptAction
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.cards.UCExemptActionPM
import com.usercentrics.sdk.ui.firstLayer.UCConsentOrPayCardText
import com.usercentrics.sdk.ui.firstLayer.UCConsentOrPayFirstLayerView
import com.usercentrics.sdk.ui.firstLayer.UCFirstLayerViewModel
import com.usercentrics.sdk.ui.secondLayer.component.adapters.UCExemptActionViewHolder
import com.usercentrics.sdk.ui.theme.UCThemeData
import com.usercentrics.sdk.v2.banner.service.mapper.gdpr.storageInfo.GDPRStorageInformationHolder
import com.usercentrics.sdk.v2.banner.service.mapper.gdpr.storageInfo.GDPRStorageInformationMapper
import com.usercentrics.sdk.v2.settings.data.UsercentricsCustomization
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import java.util.Locale

/**
 * Maps the public state to the internal one field by field; each service decision keeps its
 * serviceId and its map of consent type values.
 */
internal fun UsercentricsSecondLayerState.toInternalState() =
    SecondLayerInitialState(
        ccpaToggleValue = ccpaOptOutToggleValue,
        tabIndex = activeTabIndex,
        decisions = serviceDecisions.map {
            // The consent-type map is passed on as given, so the key the second layer reads
            // (CONSENT_VALUE) must be present for a decision to override the stored status.
            PredefinedUIDecision(
                serviceId = it.serviceId,
                values = it.consentTypeValues,
            )
        },
    )

/**
 * Reverse mapping; null internal decisions become an empty list, because the public list is not
 * nullable.
 */
internal fun SecondLayerInitialState.toPublicState() =
    UsercentricsSecondLayerState(
        serviceDecisions = decisions?.map {
            // Each internal decision's values become the public consentTypeValues unchanged.
            UsercentricsServiceDecision(
                serviceId = it.serviceId,
                consentTypeValues = it.values,
            )
        }.orEmpty(),
        ccpaOptOutToggleValue = ccpaToggleValue,
        activeTabIndex = tabIndex,
    )

/**
 * The consent banner, a dialog over the activity. The first layer shows the settings' texts and
 * services with accept all / deny all / more (or the buttons the first layer style settings give);
 * when the TCF settings turn consent-or-pay on it offers accept all or the publisher's subscription
 * instead. The second layer (more, or showSecondLayer) shows a toggle for each service with its
 * storage information, the exempt card when the settings give one, and accept all / deny all /
 * save; there deny all may lead back to the consent-or-pay first layer (the deny-all gate). A
 * choice is stored by the SDK and handed to handleBannerResponse once; back closes the banner with
 * null, unless the general style settings disable it. Needs a ready SDK.
 */
class UsercentricsBanner @JvmOverloads constructor(
    private val context: Context,
    private val settings: BannerSettings? = null
) {
    // A null second-layer state is what makes show() build the first layer.
    fun showFirstLayer(handleBannerResponse: (UsercentricsConsentUserResponse?) -> Unit) =
        show(null, handleBannerResponse)

    // A non-null state always opens the second layer; with no initial state an all-null one is
    // used, so every toggle starts from the stored consent status.
    fun showSecondLayer(
        initialState: UsercentricsSecondLayerState? = null,
        handleBannerResponse: (UsercentricsConsentUserResponse?) -> Unit
    ) = show(initialState?.toInternalState() ?: SecondLayerInitialState(null, null, null), handleBannerResponse)

    // Needs Usercentrics to be initialised, since the instance and its CMP data are read first;
    // the layer is built before the dialog is shown.
    private fun show(secondLayer: SecondLayerInitialState?, handleBannerResponse: (UsercentricsConsentUserResponse?) -> Unit) {
        // The SDK instance is captured once and reused by every nested function below.
        val sdk = Usercentrics.getInstance()
        val cmpData = sdk.getCMPData()
        // The settings' customization gets the banner's defaults, then is merged with the options'
        // initial banner customization.
        @Suppress("DEPRECATION")
        val customization = cmpData.settings.customization.toPredefinedUICustomization().mergeWith(sdk.options.bannerInitCustomization)
        // The theme comes from that customization combined with the general style settings, and is
        // shared by every layer built in this call.
        val theme = UCThemeData.createFrom(customization, settings?.generalStyleSettings)
        val firstLayerStyle = settings?.firstLayerStyleSettings
        // Density converts dp values such as corner radii into pixels for the window background.
        val density = context.resources.displayMetrics.density
        // One card margin is reused as the vertical gap between services and, halved, as each
        // button's margin.
        val spacing = context.resources.getDimensionPixelSize(R.dimen.ucCardVerticalMargin)
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back closes the banner unless disableSystemBackButton is exactly true; a null setting
        // leaves it enabled.
        dialog.setCancelable(settings?.generalStyleSettings?.disableSystemBackButton != true)
        dialog.setCanceledOnTouchOutside(false)
        // Cancelling, by back or by the second layer's close button, reports a null response;
        // answer() uses dismiss(), which does not run this listener, so each choice is reported
        // only once.
        dialog.setOnCancelListener { handleBannerResponse(null) }
        val window = dialog.window!!
        // Stores the settings' language as the locale on the shared ContentLocaleProvider before
        // any layer is built.
        ContentLocaleProvider.locale = Locale.forLanguageTag(cmpData.settings.language)

        // Dismisses first, then hands the consents with the SDK's controller id to the caller.
        fun answer(interaction: PredefinedUIInteraction, consents: List<UsercentricsServiceConsent>) {
            dialog.dismiss()
            handleBannerResponse(UsercentricsConsentUserResponse(interaction, consents, sdk.getControllerId()))
        }

        // Builds one button. The background comes from the style, then the theme's accept-all or
        // deny-all colour for those types, then primary for accept all and secondary for all
        // others. For example, DENY_ALL with no style and no deny-all theme colour gets the
        // secondary background.
        fun button(type: UCButtonType, style: ButtonSettings?, onClick: () -> Unit): UCButton {
            // Labels are read again from the SDK, so a layer rebuilt after a language change gets
            // the new texts.
            val labels = sdk.getCMPData().settings.labels
            val accept = type == UCButtonType.ACCEPT_ALL
            return UCButton(context).apply {
                setup(
                    UCButtonSettings(
                        type = type,
                        label = when (type) {
                            UCButtonType.ACCEPT_ALL -> labels.acceptAll
                            UCButtonType.DENY_ALL -> labels.denyAll
                            UCButtonType.MORE -> labels.more
                            UCButtonType.SAVE -> labels.save
                            // The subscribe button uses the consent-or-pay reject text and falls
                            // back to the deny-all label.
                            UCButtonType.SUBSCRIBE -> cmpData.settings.tcf2?.consentOrPay?.rejectButtonText ?: labels.denyAll
                        },
                        backgroundColor = style?.backgroundColor ?: (if (accept) theme.acceptAllButtonBackground else null)
                            ?: (if (type == UCButtonType.DENY_ALL) theme.denyAllButtonBackground else null)
                            ?: if (accept) theme.buttonTheme.primaryBackground else theme.buttonTheme.secondaryBackground,
                        textColor = style?.textColor ?: if (accept) theme.buttonTheme.primaryText else theme.buttonTheme.secondaryText,
                        cornerRadiusDp = style?.cornerRadius ?: theme.bannerCornerRadius
                    ),
                    onClick
                )
                // Style text size and caps are applied after setup, so they override what the
                // button settings set.
                style?.textSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
                style?.isAllCaps?.let { isAllCaps = it }
                // Button height falls back to BUTTON_HEIGHT_DP when the theme gives none,
                // converted to pixels by dp().
                minimumHeight = dp(theme.buttonHeightDp ?: BUTTON_HEIGHT_DP)
            }
        }

        // A null state builds the first layer and a non-null one the second; each call replaces
        // the dialog's content and starts a fresh toggle list.
        fun showLayer(state: SecondLayerInitialState?) {
            val cmpSettings = sdk.getCMPData().settings
            val labels = cmpSettings.labels
            // The second layer is always full screen; only the first layer takes the style's
            // layout.
            val layout = if (state == null) firstLayerStyle?.layout else UsercentricsLayout.Full
            // The style's corner radius is used only on the first layer; otherwise the theme's
            // applies.
            val cornerRadius = (if (state == null) firstLayerStyle?.cornerRadius else null) ?: theme.bannerCornerRadius
            val toggles = ArrayList<Switch>()

            // Maps each button type to its action; only accept all, a proceeding deny all and save
            // end the banner.
            fun act(type: UCButtonType) {
                when (type) {
                    UCButtonType.ACCEPT_ALL -> answer(PredefinedUIInteraction.ACCEPT_ALL, sdk.acceptAll(UsercentricsConsentType.EXPLICIT))
                    // The deny-all gate is evaluated for the active variant and for the layer this
                    // button sits on.
                    UCButtonType.DENY_ALL -> when (sdk.denyAllGateEvaluator.evaluate(cmpData.activeVariant, if (state == null) FIRST_LAYER else SECOND_LAYER)) {
                        // A redirect rebuilds the first layer in the same dialog and reports
                        // nothing.
                        DenyAllGateResult.RedirectToFirstLayer -> showLayer(null)
                        DenyAllGateResult.Proceed -> answer(PredefinedUIInteraction.DENY_ALL, sdk.denyAll(UsercentricsConsentType.EXPLICIT))
                    }
                    // MORE opens the second layer with an empty state.
                    UCButtonType.MORE -> showLayer(SecondLayerInitialState(null, null, null))
                    // Save sends one decision per toggle, keyed by the templateId kept in its tag,
                    // including the disabled essential toggles.
                    UCButtonType.SAVE -> answer(
                        PredefinedUIInteraction.GRANULAR,
                        sdk.saveDecisions(toggles.map { UserDecision(it.tag as String, it.isChecked) }, UsercentricsConsentType.EXPLICIT)
                    )
                    // Subscribe opens the reject link, if any, and leaves the banner open without
                    // a response.
                    UCButtonType.SUBSCRIBE -> cmpSettings.tcf2?.consentOrPay?.rejectLink?.let(::open)
                }
            }

            // The consent-or-pay view replaces only the first layer; the second layer always uses
            // the standard layout.
            val view = if (state == null && sdk.tcfUseCase.isConsentOrPayEnabled()) {
                // The corner radius is passed in pixels. After a successful language change the
                // first layer is rebuilt; a failure changes nothing.
                consentOrPayFirstLayer(theme, cornerRadius * density, cmpSettings, ::act) { language ->
                    sdk.changeLanguage(language.isoCode, { showLayer(null) }, {})
                }
            } else {
                // Standard layout, used for the second layer and for a first layer without
                // consent-or-pay.
                LayoutInflater.from(context).inflate(R.layout.uc_banner, null).also { view ->
                    theme.contentPadding?.let { view.setPadding(it.start, it.top, it.end, it.bottom) }
                    val title = view.findViewById<UCTextView>(R.id.ucBannerTitle)!!
                    val message = view.findViewById<UCTextView>(R.id.ucBannerMessage)!!
                    val services = view.findViewById<LinearLayout>(R.id.ucBannerServices)!!
                    val buttons = view.findViewById<LinearLayout>(R.id.ucBannerButtons)!!
                    // The title label depends on the layer; the description is set but shown only
                    // on the first layer.
                    title.text = if (state == null) labels.firstLayerTitle else labels.secondLayerTitle
                    title.styleTitle(theme)
                    message.text = labels.firstLayerDescription
                    message.styleBody(theme)
                    message.visibility = if (state == null) View.VISIBLE else View.GONE
                    // Style-settings text overrides run after the theme styling, so they take
                    // precedence, and only on the first layer.
                    if (state == null) {
                        firstLayerStyle?.title?.let { style -> title.style(style.textSize, style.alignment, style.color) }
                        firstLayerStyle?.message?.let { style -> message.style(style.textSize, style.alignment, style.textColor) }
                    }
                    // One row per stored consent, in the order the SDK returns them.
                    for (consent in sdk.getConsents()) {
                        // Every consent must match a service by templateId, otherwise first()
                        // throws NoSuchElementException.
                        val service = cmpSettings.services.first { it.templateId == consent.templateId }
                        // The first layer lists each service only as "name (category)" text and
                        // skips toggles and storage information.
                        if (state == null) {
                            services.addView(UCTextView(context).apply {
                                text = "${service.name} (${service.category})"
                                styleBody(theme)
                            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = spacing })
                            continue
                        }
                        // The tag holds the templateId so save can build its decisions from the
                        // toggles alone.
                        services.addView(Switch(context).apply {
                            tag = service.templateId
                            text = service.name
                            setTextColor(theme.colorPalette.textColor)
                            // An initial decision for this service wins over the stored status,
                            // for example values {"consent": false} leave a consented service
                            // unchecked; a missing decision or key falls back to consent.status.
                            isChecked = state.decisions?.firstOrNull { it.serviceId == service.templateId }?.values?.get(CONSENT_VALUE) ?: consent.status
                            // Essential services are shown but cannot be switched off.
                            isEnabled = !service.isEssential
                            theme.toggleTheme?.let { trackTintList = it.trackTint; thumbTintList = it.thumbTint }
                            toggles += this
                        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = spacing })
                        // Storage information is added only when the settings give cookie
                        // information labels.
                        labels.cookieInformation?.let { cookieLabels -> services.addStorageInformation(theme, service, cookieLabels) }
                    }
                    // The exempt card appears only on the second layer and only when an exempt
                    // action title exists.
                    if (state != null && labels.exemptActionTitle != null) {
                        // Only enabled toggles, the non-essential ones, are driven by the exempt
                        // card.
                        val optional = toggles.filter { it.isEnabled }
                        val exemptAction = UCExemptActionViewHolder(theme, UCExemptAction(context))
                        // The card starts opted out when no optional toggle is checked; opting out
                        // unchecks all optional toggles and opting back in checks them all.
                        exemptAction.bind(UCExemptActionPM(labels.exemptActionTitle, labels.exemptActionDescription.orEmpty(), optional.none { it.isChecked }) { optedOut ->
                            optional.forEach { it.isChecked = !optedOut }
                        })
                        // Inserted at index 0 so it sits above the service list.
                        services.addView(exemptAction.itemView, 0)
                    }
                    // Custom button layouts apply only to the first layer.
                    val buttonLayout = if (state == null) firstLayerStyle?.buttonLayout else null
                    // Each entry is one row of buttons: a column puts every button on its own row,
                    // a row puts all on one, and a grid is used as given.
                    val rows = when (buttonLayout) {
                        is ButtonLayout.Column -> buttonLayout.buttons.map { listOf(it) }
                        is ButtonLayout.Row -> listOf(buttonLayout.buttons)
                        is ButtonLayout.Grid -> buttonLayout.buttons
                        // Default is accept all, deny all, then more on the first layer or save on
                        // the second: three buttons in one row when alignment is horizontal, else
                        // three rows.
                        null -> {
                            val types = listOf(ButtonType.ACCEPT_ALL, ButtonType.DENY_ALL, if (state == null) ButtonType.MORE else ButtonType.SAVE)
                            val horizontal = customization.buttonAlignment == ButtonAlignment.HORIZONTAL
                            types.map { ButtonSettings(it) }.let { if (horizontal) listOf(it) else it.map { button -> listOf(button) } }
                        }
                    }
                    // Rows are stacked vertically and each row lays out its buttons horizontally.
                    buttons.orientation = LinearLayout.VERTICAL
                    for (row in rows) {
                        val line = LinearLayout(context)
                        for (style in row) {
                            // Requires each ButtonType name to exist in UCButtonType, otherwise
                            // valueOf throws IllegalArgumentException.
                            val type = UCButtonType.valueOf(style.type.name)
                            // Weight 1 with zero width splits a row evenly, for example three
                            // buttons each get a third.
                            line.addView(button(type, style) { act(type) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply {
                                // Half the spacing on every side gives a full spacing gap between
                                // neighbouring buttons.
                                setMargins(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
                            })
                        }
                        buttons.addView(line, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    }
                    // The second-layer style setting wins over the theme; the close button is
                    // added only when the chosen value is true.
                    if (state != null && (settings?.secondLayerStyleSettings?.showCloseButton ?: theme.showSecondLayerCloseButton) == true) {
                        // The close button cancels the dialog, so the caller receives null.
                        buttons.addView(UCButton(context).apply {
                            setup(UCButtonSettings(UCButtonType.MORE, labels.close, theme.buttonTheme.secondaryBackground,
                                theme.buttonTheme.secondaryText, theme.bannerCornerRadius)) { dialog.cancel() }
                        })
                    }
                }
            }
            // The same dialog and window are reused, so a layer switch swaps only the content.
            dialog.setContentView(view)
            // The window background carries the layer colour and the rounded corners; the first
            // layer's style colour applies only there.
            window.setBackgroundDrawable(GradientDrawable().apply {
                setColor((if (state == null) firstLayerStyle?.backgroundColor else null) ?: theme.colorPalette.layerBackgroundColor)
                this.cornerRadius = cornerRadius * density
            })
            // Sheets and bottom popups sit at the bottom; every other layout is centred.
            val bottom = layout == UsercentricsLayout.Sheet || (layout as? UsercentricsLayout.Popup)?.position == PopupPosition.BOTTOM
            // Full layout fills the screen; others wrap their height at full width.
            window.setLayout(MATCH_PARENT, if (layout == UsercentricsLayout.Full) MATCH_PARENT else WRAP_CONTENT)
            window.setGravity(if (bottom) Gravity.BOTTOM else Gravity.CENTER)
            // Only the alpha of the overlay colour is used, as the dim amount, for example alpha
            // 0x80 gives 128/255, about 0.5, and only on the first layer.
            firstLayerStyle?.overlayColor?.takeIf { state == null }?.let { window.setDimAmount(Color.alpha(it) / 255f) }
        }

        // The content is set before show() so the dialog opens with its layer.
        showLayer(secondLayer)
        dialog.show()
    }

    /**
     * The consent-or-pay first layer: accept all, or subscribe at the publisher (the settings'
     * reject link) with the subscriber login among the links.
     */
    private fun consentOrPayFirstLayer(
        theme: UCThemeData,
        cornerRadius: Float,
        cmpSettings: UsercentricsSettings,
        act: (UCButtonType) -> Unit,
        selectLanguage: (PredefinedUILanguage) -> Unit
    ): View {
        // Any consent-or-pay text that is missing falls back to the general labels, or is passed
        // on as null.
        val labels = cmpSettings.labels
        val consentOrPay = cmpSettings.tcf2?.consentOrPay
        val firstLayer = consentOrPay?.firstLayer
        // Null labels become empty strings, and every button uses the theme's banner corner
        // radius.
        fun buttonSettings(type: UCButtonType, label: String?, background: Int, text: Int) =
            UCButtonSettings(type, label.orEmpty(), background, text, theme.bannerCornerRadius)
        // One row of two buttons: accept all with primary colours and subscribe with the reject
        // colours, where each colour that is missing or unparsable falls back to the theme's
        // secondary colour.
        val viewModel = UCFirstLayerViewModel(
            title = firstLayer?.headerTitle ?: labels.firstLayerTitle,
            message = labels.firstLayerDescription,
            readMoreLabel = labels.more,
            buttons = listOf(
                listOf(
                    buttonSettings(UCButtonType.ACCEPT_ALL, labels.acceptAll, theme.buttonTheme.primaryBackground, theme.buttonTheme.primaryText),
                    buttonSettings(
                        UCButtonType.SUBSCRIBE, consentOrPay?.rejectButtonText ?: labels.denyAll,
                        color(consentOrPay?.rejectButtonBgColor, theme.buttonTheme.secondaryBackground),
                        color(consentOrPay?.rejectButtonTextColor, theme.buttonTheme.secondaryText)
                    )
                )
            ),
            subscribeCardText = UCConsentOrPayCardText(firstLayer?.rejectAndSubscribeTitle, firstLayer?.rejectAndSubscribeBannerMessage, firstLayer?.pricingText),
            acceptCardText = UCConsentOrPayCardText(firstLayer?.optinBannerTitle, firstLayer?.optinBannerMessage),
            legalLinks = consentOrPay?.loginLink?.let { listOf(PredefinedUILink(firstLayer?.subscriberLoginHyperlinkText ?: it, it, PredefinedUILinkType.SUBSCRIBER_LOGIN)) },
            language = cmpSettings.languagesAvailable.takeIf { it.size > 1 }?.let { available ->
                PredefinedUILanguageSettings(available.map { PredefinedUILanguage(it) }, PredefinedUILanguage(cmpSettings.language))
            },
            ariaLabels = PredefinedUIAriaLabels(cmpSettings.language),
            poweredByLabel = cmpSettings.poweredBy,
            // The style's header image, else the general logo; a hidden header shows none.
            logoUrl = when (val header = settings?.firstLayerStyleSettings?.headerImage) {
                is HeaderImageSettings.ExtendedLogoSettings -> header.usercentricsImage
                is HeaderImageSettings.LogoSettings -> header.usercentricsImage
                HeaderImageSettings.Hidden -> null
                // With no header style the general logo is used; only an ImageUrl image yields a
                // URL, and any other image kind gives no logo.
                null -> settings?.generalStyleSettings?.logoImage
            }?.let { (it as? UsercentricsImage.ImageUrl)?.url },
            onButtonClick = act,
            onLinkClick = { open(it.url) },
            onSelectLanguage = selectLanguage
        )
        // The button clicks go to act(), and links open in an external view.
        return UCConsentOrPayFirstLayerView(context, theme, cornerRadius, viewModel)
    }

    /**
     * The service's storage information under its toggle, when its settings declare any; a press
     * on the details label shows the disclosures and the disclosure URL.
     */
    private fun LinearLayout.addStorageInformation(theme: UCThemeData, service: UsercentricsService, labels: PredefinedUICookieInformationLabels) {
        // A service that declares none of cookies, non-cookie access or device storage gets no
        // storage section.
        if (service.usesCookies == null && service.usesNonCookieAccess == null && service.deviceStorage == null) return
        val holder = GDPRStorageInformationHolder(
            service.cookieMaxAgeSeconds, service.cookieRefresh, service.usesCookies, service.usesNonCookieAccess,
            service.deviceStorage, service.deviceStorageDisclosureUrl, labels
        )
        // The short description is off; the mapped content is expected to be service storage
        // content, otherwise the cast throws ClassCastException.
        val section = GDPRStorageInformationMapper(holder, showShortDescription = false).map()
        val content = section.content as PredefinedUIStorageInformationServiceContent
        addView(UCTextView(context).apply {
            text = "${section.title}\n${content.description}"
            styleBody(theme)
        })
        // Without a show-more entry only the title and description are added.
        val details = content.showMoreButton ?: return
        val disclosures = UCTextView(context).apply {
            // Each disclosure is "title\ncontent", followed by the URL if any, separated by blank
            // lines; for example, two disclosures and a URL make three blocks.
            text = (details.deviceStorage.orEmpty().map { "${it.title}\n${it.content}" } + listOfNotNull(details.url)).joinToString("\n\n")
            styleBody(theme)
            visibility = View.GONE
        }
        addView(UCTextView(context).apply {
            text = details.label
            styleBody(theme, bold = true)
            setTextColor(theme.colorPalette.linkColor)
            // Pressing the label only reveals the disclosures; nothing hides them again.
            setOnClickListener { disclosures.visibility = View.VISIBLE }
        })
        addView(disclosures)
    }

    private fun open(url: String) {
        // NEW_TASK lets a non-activity context start the view; if no app can handle the URL,
        // startActivity throws.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // Each null argument leaves the current size or colour unchanged, but a null alignment still
    // resets gravity to START.
    private fun UCTextView.style(textSize: Float?, alignment: SectionAlignment?, color: Int?) {
        textSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
        color?.let { setTextColor(it) }
        gravity = when (alignment) {
            SectionAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
            SectionAlignment.END -> Gravity.END
            SectionAlignment.START, null -> Gravity.START
        }
    }

    // Converts dp to pixels and truncates, for example 44 dp at density 2.625 gives 115.5, which
    // becomes 115.
    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    private companion object {
        // Key in a decision's consent type values that sets a toggle's initial state.
        const val CONSENT_VALUE = "consent"
        const val DEFAULT_PRIMARY = "#1A5FB4"
        const val DEFAULT_TEXT = "#202124"
        const val DEFAULT_BACKGROUND = "#FFFFFF"
        const val DEFAULT_FONT_SIZE = 14
        const val DEFAULT_CORNER_RADIUS = 8
        const val BUTTON_HEIGHT_DP = 44

        // Falls back to the default hex colour when the value is null or cannot be parsed.
        fun color(value: String?, default: String) =
            runCatching { Color.parseColor(value) }.getOrElse { Color.parseColor(default) }

        // Same fallback, but to an already resolved colour int.
        fun color(value: String?, default: Int) = runCatching { Color.parseColor(value) }.getOrDefault(default)

        /** The settings' look with the banner's defaults where the settings leave it out. */
        fun UsercentricsCustomization?.toPredefinedUICustomization(): PredefinedUICustomization {
            // Primary is reused for the active toggle icon and, with alpha forced to 0x80, for the
            // active track; for example 0xFF1A5FB4 becomes 0x801A5FB4.
            val primary = color(this?.primaryColor, DEFAULT_PRIMARY)
            // Font family, size, corner radius and button alignment each fall back to the defaults
            // when the settings or the customization are null.
            return PredefinedUICustomization(
                color = PredefinedUICustomizationColor(
                    primary = primary,
                    text = color(this?.textColor, DEFAULT_TEXT),
                    layerBackground = color(this?.layerBackgroundColor, DEFAULT_BACKGROUND),
                    toggles = PredefinedUICustomizationColorToggles(
                        activeBackground = primary and 0xFFFFFF or 0x80000000.toInt(),
                        inactiveBackground = Color.parseColor("#9E9E9E"),
                        disabledBackground = Color.parseColor("#E0E0E0"),
                        activeIcon = primary,
                        inactiveIcon = Color.parseColor("#F5F5F5"),
                        disabledIcon = Color.parseColor("#BDBDBD")
                    )
                ),
                font = PredefinedUICustomizationFont(
                    Typeface.create(this?.fontFamily, Typeface.NORMAL),
                    this?.fontSize ?: DEFAULT_FONT_SIZE
                ),
                logoUrl = null,
                cornerRadius = this?.cornerRadius ?: DEFAULT_CORNER_RADIUS,
                buttonAlignment = ButtonAlignment.from(this?.buttonAlignment)
            )
        }
    }
}
