package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo

internal interface PrivacyRepository {
    fun getPrivacyInfo(): PrivacyInfo

    /** Reads the consent values again and keeps them for the data source's readers. */
    fun sync(): PrivacyInfo
}
