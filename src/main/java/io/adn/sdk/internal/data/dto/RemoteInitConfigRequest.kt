/*
 * Models the init config body as two variants with shared fields. toJsonObject always writes the
 * shared fields as snake_case keys and adds the device fields only for WithConsent.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Body of the remote init config request; device data and ids go only with consent.
 */
internal sealed class RemoteInitConfigRequest(
    val bundleId: String,
    val sdkVersion: String,
    val appVersion: String,
    val osName: String,
    val hasUserConsent: Boolean,
    val doNotSell: Boolean,
) {
    /**
     * Carries only the shared fields, so the body holds no device details or ids.
     */
    class WithoutConsent(
        bundleId: String,
        sdkVersion: String,
        appVersion: String,
        osName: String,
        hasUserConsent: Boolean,
        doNotSell: Boolean,
    ) : RemoteInitConfigRequest(bundleId, sdkVersion, appVersion, osName, hasUserConsent, doNotSell)

    /**
     * Adds the OS version, manufacturer, model and the two ids, which may be null.
     */
    class WithConsent(
        bundleId: String,
        sdkVersion: String,
        appVersion: String,
        osName: String,
        hasUserConsent: Boolean,
        doNotSell: Boolean,
        val osVersion: String,
        val manufacturer: String,
        val model: String,
        val advertisingId: String?,
        val appSetId: String?,
    ) : RemoteInitConfigRequest(bundleId, sdkVersion, appVersion, osName, hasUserConsent, doNotSell)
}

internal fun RemoteInitConfigRequest.toJsonObject(): JsonObject = buildJsonObject {
    put("bundle_id", bundleId)
    put("sdk_version", sdkVersion)
    put("app_version", appVersion)
    put("os_name", osName)
    put("has_user_consent", hasUserConsent)
    put("do_not_sell", doNotSell)
    // this@toJsonObject names the request, because inside buildJsonObject the receiver is the
    // builder.
    if (this@toJsonObject is RemoteInitConfigRequest.WithConsent) {
        put("os_version", osVersion)
        put("manufacturer", manufacturer)
        put("model", model)
        // A null id leaves its key out instead of writing a JSON null. With advertisingId null and
        // appSetId set, only app_set_id appears.
        advertisingId?.let { put("advertising_id", it) }
        appSetId?.let { put("app_set_id", it) }
    }
}
