// Stand-in for the attribution SDK's invite and cross-promotion helpers (AppsFlyer's
// ShareInviteHelper, LinkGenerator, CrossPromotionHelper): links are built here from the parameters
// given (no link-shortening service), and invites and impressions are logged on
// AppsFlyerLib.getInstance() (see stubs/java/com/appsflyer/AppsFlyerLib.kt).
package com.appsflyer.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.appsflyer.AppsFlyerLib

object ShareInviteHelper {
    @JvmStatic
    fun generateInviteUrl(context: Context): LinkGenerator {
        val lib = AppsFlyerLib.getInstance()
        return LinkGenerator(lib.settings["appInviteOneLink"] as String? ?: "")
            .addParameters(mapOf("referrerUid" to lib.getAppsFlyerUID(context)))
    }

    @JvmStatic
    fun logInvite(context: Context, channel: String, eventParameters: Map<String, String>?) =
        AppsFlyerLib.getInstance().record("invite", listOf(channel, eventParameters))
}

class LinkGenerator(private val oneLinkId: String) {
    private val parameters = LinkedHashMap<String, String>()
    private var brandDomain = "onelink.me"

    fun setChannel(channel: String) = addParameters(mapOf("channel" to channel))
    fun setCampaign(campaign: String) = addParameters(mapOf("campaign" to campaign))
    fun setReferrerName(name: String) = addParameters(mapOf("referrerName" to name))
    fun setReferrerImageURL(url: String) = addParameters(mapOf("referrerImageURL" to url))
    fun setReferrerCustomerId(id: String) = addParameters(mapOf("referrerCustomerId" to id))
    fun setBaseDeeplink(link: String) = addParameters(mapOf("baseDeeplink" to link))
    fun setBrandDomain(domain: String) = apply { brandDomain = domain }
    fun addParameters(parameters: Map<String, String>) = apply { this.parameters.putAll(parameters) }

    fun generateLink(): String = Uri.Builder().scheme("https").authority(brandDomain).appendPath(oneLinkId)
        .apply { parameters.forEach { (key, value) -> appendQueryParameter(key, value) } }.build().toString()

    /**
     * Calls onResponse at once, on the calling thread, with the long link from generateLink() and
     * never calls onResponseError; the SDK instead asks its server for a short link and answers
     * later.
     */
    fun generateLink(context: Context, listener: ResponseListener) = listener.onResponse(generateLink())

    interface ResponseListener {
        fun onResponse(link: String?)
        fun onResponseError(error: String?)
    }
}

object CrossPromotionHelper {
    @JvmStatic
    fun logCrossPromoteImpression(context: Context, appId: String, campaign: String, parameters: Map<String, String>?) =
        AppsFlyerLib.getInstance().record("crossPromoteImpression", listOf(appId, campaign, parameters))

    /** Logs the click and opens the promoted app's store page. */
    @JvmStatic
    fun logAndOpenStore(context: Context, appId: String, campaign: String, parameters: Map<String, String>?) {
        AppsFlyerLib.getInstance().record("crossPromoteClick", listOf(appId, campaign, parameters))
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
