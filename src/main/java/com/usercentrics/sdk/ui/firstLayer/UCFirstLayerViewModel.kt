package com.usercentrics.sdk.ui.firstLayer

import com.usercentrics.sdk.models.settings.PredefinedUIAriaLabels
import com.usercentrics.sdk.models.settings.PredefinedUILanguage
import com.usercentrics.sdk.models.settings.PredefinedUILanguageSettings
import com.usercentrics.sdk.models.settings.PredefinedUILink
import com.usercentrics.sdk.ui.components.UCButtonSettings
import com.usercentrics.sdk.ui.components.UCButtonType

/**
 * What the first layer shows and where its actions go. A null text, link or language leaves its
 * element out; closeLink (a "continue without accepting" link) wins over the close icon.
 */
internal class UCFirstLayerViewModel(
    val title: String,
    val message: String?,
    val readMoreLabel: String?,
    val buttons: List<List<UCButtonSettings>>,
    val subscribeCardText: UCConsentOrPayCardText?,
    val acceptCardText: UCConsentOrPayCardText?,
    val legalLinks: List<PredefinedUILink>?,
    val language: PredefinedUILanguageSettings?,
    val ariaLabels: PredefinedUIAriaLabels,
    val poweredByLabel: String?,
    val logoUrl: String? = null,
    val isCloseAfterHeaderImage: Boolean = false,
    val closeLink: String? = null,
    val closeIcon: Boolean = false,
    val closeLabel: String? = null,
    val onButtonClick: (UCButtonType) -> Unit,
    val onLinkClick: (PredefinedUILink) -> Unit,
    val onSelectLanguage: (PredefinedUILanguage) -> Unit,
    val onClose: () -> Unit = {}
)
