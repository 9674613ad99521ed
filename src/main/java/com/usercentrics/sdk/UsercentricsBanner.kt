package com.usercentrics.sdk

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.LinearLayout
import android.widget.Switch
import com.usercentrics.sdk.models.settings.ButtonAlignment
import com.usercentrics.sdk.models.settings.PredefinedUICustomization
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColor
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationColorToggles
import com.usercentrics.sdk.models.settings.PredefinedUICustomizationFont
import com.usercentrics.sdk.models.settings.PredefinedUIDecision
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.models.settings.mergeWith
import com.usercentrics.sdk.ui.PredefinedUIInteraction
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.banner.SecondLayerInitialState
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCButtonSettings
import com.usercentrics.sdk.ui.components.UCButtonType
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.theme.UCThemeData
import com.usercentrics.sdk.v2.settings.data.UsercentricsCustomization

/**
 * Maps the public second-layer state onto the internal one. Every service decision is carried
 * over, so the list keeps its size and order.
 */
internal fun UsercentricsSecondLayerState.toInternalState() =
    SecondLayerInitialState(
        ccpaToggleValue = ccpaOptOutToggleValue,
        tabIndex = activeTabIndex,
        decisions = serviceDecisions.map {
            PredefinedUIDecision(
                serviceId = it.serviceId,
                values = it.consentTypeValues,
            )
        },
    )

/**
 * Converts back to the public state. Null decisions become an empty list, so callers never receive
 * null serviceDecisions.
 */
internal fun SecondLayerInitialState.toPublicState() =
    UsercentricsSecondLayerState(
        serviceDecisions = decisions?.map {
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
 * services with accept all / deny all / more; the second layer (more, or showSecondLayer) a toggle
 * for each service with accept all / deny all / save. A choice is stored by the SDK and handed to
 * handleBannerResponse once; back closes the banner with null, unless the general style settings
 * disable it. Needs a ready SDK.
 */
class UsercentricsBanner @JvmOverloads constructor(
    private val context: Context,
    private val settings: BannerSettings? = null
) {
    fun showFirstLayer(handleBannerResponse: (UsercentricsConsentUserResponse?) -> Unit) =
        show(null, handleBannerResponse)

    fun showSecondLayer(
        initialState: UsercentricsSecondLayerState? = null,
        handleBannerResponse: (UsercentricsConsentUserResponse?) -> Unit
    ) = show(initialState?.toInternalState() ?: SecondLayerInitialState(null, null, null), handleBannerResponse)

    private fun show(secondLayer: SecondLayerInitialState?, handleBannerResponse: (UsercentricsConsentUserResponse?) -> Unit) {
        val sdk = Usercentrics.getInstance()
        val cmpSettings = sdk.getCMPData().settings
        @Suppress("DEPRECATION")
        val customization = cmpSettings.customization.toPredefinedUICustomization().mergeWith(sdk.options.bannerInitCustomization)
        val theme = UCThemeData.createFrom(customization, settings?.generalStyleSettings)
        val density = context.resources.displayMetrics.density
        val view = LayoutInflater.from(context).inflate(R.layout.uc_banner, null)
        theme.contentPadding?.let { view.setPadding(it.start, it.top, it.end, it.bottom) }
        val title = view.findViewById<UCTextView>(R.id.ucBannerTitle)!!
        val message = view.findViewById<UCTextView>(R.id.ucBannerMessage)!!
        val services = view.findViewById<LinearLayout>(R.id.ucBannerServices)!!
        val buttons = view.findViewById<LinearLayout>(R.id.ucBannerButtons)!!
        val spacing = context.resources.getDimensionPixelSize(R.dimen.ucCardVerticalMargin)
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(settings?.generalStyleSettings?.disableSystemBackButton != true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { handleBannerResponse(null) }
        val window = dialog.window!!
        window.setBackgroundDrawable(GradientDrawable().apply {
            setColor(theme.colorPalette.layerBackgroundColor)
            cornerRadius = theme.bannerCornerRadius * density
        })

        fun answer(interaction: PredefinedUIInteraction, consents: List<UsercentricsServiceConsent>) {
            dialog.dismiss()
            handleBannerResponse(UsercentricsConsentUserResponse(interaction, consents, sdk.getControllerId()))
        }

        fun showLayer(state: SecondLayerInitialState?) {
            val labels = cmpSettings.labels
            title.text = if (state == null) labels.firstLayerTitle else labels.secondLayerTitle
            title.styleTitle(theme)
            message.text = labels.firstLayerDescription
            message.styleBody(theme)
            message.visibility = if (state == null) View.VISIBLE else View.GONE
            services.removeAllViews()
            val toggles = ArrayList<Switch>()
            for (consent in sdk.getConsents()) {
                val service = cmpSettings.services.first { it.templateId == consent.templateId }
                val row = if (state == null) {
                    UCTextView(context).apply {
                        text = "${service.name} (${service.category})"
                        styleBody(theme)
                    }
                } else {
                    Switch(context).apply {
                        tag = service.templateId
                        text = service.name
                        setTextColor(theme.colorPalette.textColor)
                        isChecked = state.decisions?.firstOrNull { it.serviceId == service.templateId }?.values?.get(CONSENT_VALUE) ?: consent.status
                        isEnabled = !service.isEssential
                        theme.toggleTheme?.let { trackTintList = it.trackTint; thumbTintList = it.thumbTint }
                        toggles += this
                    }
                }
                services.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = spacing })
            }
            buttons.removeAllViews()
            buttons.orientation = if (customization.buttonAlignment == ButtonAlignment.HORIZONTAL) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            val types = listOf(UCButtonType.ACCEPT_ALL, UCButtonType.DENY_ALL, if (state == null) UCButtonType.MORE else UCButtonType.SAVE)
            for (type in types) {
                val accept = type == UCButtonType.ACCEPT_ALL
                val button = UCButton(context)
                button.setup(
                    UCButtonSettings(
                        type = type,
                        label = when (type) {
                            UCButtonType.ACCEPT_ALL -> labels.acceptAll
                            UCButtonType.DENY_ALL -> labels.denyAll
                            UCButtonType.MORE -> labels.more
                            UCButtonType.SAVE -> labels.save
                        },
                        backgroundColor = (if (accept) theme.acceptAllButtonBackground else null)
                            ?: (if (type == UCButtonType.DENY_ALL) theme.denyAllButtonBackground else null)
                            ?: if (accept) theme.buttonTheme.primaryBackground else theme.buttonTheme.secondaryBackground,
                        textColor = if (accept) theme.buttonTheme.primaryText else theme.buttonTheme.secondaryText,
                        cornerRadiusDp = theme.bannerCornerRadius
                    )
                ) {
                    when (type) {
                        UCButtonType.ACCEPT_ALL -> answer(PredefinedUIInteraction.ACCEPT_ALL, sdk.acceptAll(UsercentricsConsentType.EXPLICIT))
                        UCButtonType.DENY_ALL -> answer(PredefinedUIInteraction.DENY_ALL, sdk.denyAll(UsercentricsConsentType.EXPLICIT))
                        UCButtonType.MORE -> showLayer(SecondLayerInitialState(null, null, null))
                        UCButtonType.SAVE -> answer(
                            PredefinedUIInteraction.GRANULAR,
                            sdk.saveDecisions(toggles.map { UserDecision(it.tag as String, it.isChecked) }, UsercentricsConsentType.EXPLICIT)
                        )
                    }
                }
                button.minimumHeight = dp(theme.buttonHeightDp ?: BUTTON_HEIGHT_DP)
                buttons.addView(button, LinearLayout.LayoutParams(if (buttons.orientation == LinearLayout.HORIZONTAL) 0 else MATCH_PARENT, WRAP_CONTENT, 1f).apply {
                    setMargins(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
                })
            }
            val layout = if (state == null) settings?.firstLayerStyleSettings?.layout else UsercentricsLayout.Full
            val bottom = layout == UsercentricsLayout.Sheet || (layout as? UsercentricsLayout.Popup)?.position == PopupPosition.BOTTOM
            window.setLayout(MATCH_PARENT, if (layout == UsercentricsLayout.Full) MATCH_PARENT else WRAP_CONTENT)
            window.setGravity(if (bottom) Gravity.BOTTOM else Gravity.CENTER)
        }

        showLayer(secondLayer)
        dialog.show()
    }

    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    private companion object {
        const val CONSENT_VALUE = "consent"
        const val DEFAULT_PRIMARY = "#1A5FB4"
        const val DEFAULT_TEXT = "#202124"
        const val DEFAULT_BACKGROUND = "#FFFFFF"
        const val DEFAULT_FONT_SIZE = 14
        const val DEFAULT_CORNER_RADIUS = 8
        const val BUTTON_HEIGHT_DP = 44

        fun color(value: String?, default: String) =
            runCatching { Color.parseColor(value) }.getOrElse { Color.parseColor(default) }

        /** The settings' look with the banner's defaults where the settings leave it out. */
        fun UsercentricsCustomization?.toPredefinedUICustomization(): PredefinedUICustomization {
            val primary = color(this?.primaryColor, DEFAULT_PRIMARY)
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
