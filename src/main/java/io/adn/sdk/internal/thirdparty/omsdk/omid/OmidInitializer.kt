package io.adn.sdk.internal.thirdparty.omsdk.omid

import android.content.Context
import com.iab.omid.library.voodooio.Omid
import com.iab.omid.library.voodooio.adsession.VerificationScriptResource
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import java.net.URL

/** Activates the Open Measurement SDK once per process. */
internal class OmidInitializer(private val context: Context) {
    fun initialize() {
        if (!Omid.isActive()) Omid.activate(context.applicationContext)
        if (!Omid.isActive()) throw AdException(AdError.OmidConfigurationFailure, "OM SDK not active")
    }
}

/** The resources the measurement SDK can load; one with a bad URL is a script load error. */
internal fun getVerificationScriptResources(
    resources: List<AdMeasurementVerificationResource>,
): List<VerificationScriptResource> = resources.map { resource ->
    val url = runCatching { URL(resource.url) }.getOrElse { throw AdException(AdError.OmidVerificationScriptLoadError, it.message) }
    if (resource.vendorKey != null && resource.params != null) {
        VerificationScriptResource.createVerificationScriptResourceWithParameters(resource.vendorKey, url, resource.params)
    } else {
        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url)
    }
}
