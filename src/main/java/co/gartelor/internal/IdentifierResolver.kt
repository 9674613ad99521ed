package co.gartelor.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Config
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.info
import co.gartelor.link.api.warning
import java.util.concurrent.CancellationException

//
// Resolution strategy:
//   1. User-supplied ID wins - if the integrator provides GAID or ASID
//      manually, we use it without attempting auto-resolution.
//   2. Otherwise the ID is auto-resolved, if the matching flag of
//      OpportunisticIdCollection allows it.
//   3. Each auto-resolve call is wrapped in a catch so a failure in one
//      identifier does not prevent the others from resolving.
//
internal class IdentifierResolver(val context: android.content.Context,
                                  private val provider: AdTrackingSync) {
    /**
     * Resolves device identifiers for the given [config].
     *
     * @param config Runtime config with optional pre-resolved identifiers.
     * @param autoCollect Which identifiers may be resolved automatically.
     * @return [DeviceInfo] with either provided or newly resolved identifiers.
     */
    suspend fun resolveIdentifiers(config: Config, autoCollect: OpportunisticIdCollection): DeviceInfo {
        // A blank user-supplied GAID counts as absent and falls through to auto-resolution.
        val androidAdId =
            config.gaid?.takeIf(String::isNotBlank) ?: resolveGaid(autoCollect)

        val appSetId =
            config.asid?.takeIf(String::isNotBlank) ?: resolveAsid(autoCollect)

        // OAID, ADID and AFID are never auto-resolved; they are copied from config as given,
        // including null.
        val finalDeviceInfo = DeviceInfo(
            gaid = androidAdId,
            asid = appSetId,
            oaid = config.oaid,
            adid = config.adid,
            afid = config.afid,
        )
        return finalDeviceInfo
    }

    /**
     * Held as function values so resolveSafely receives a plain suspend block.
     */
    private val gaidResolver: suspend (Context) -> String? = { GaidDirectBindingCoroutine(it, GaidBinderLookup)() }

    private val asidResolver: suspend (Context) -> String? = { ResolveDeviceIdLambda(it) }

    private suspend fun resolveAsid(autoCollect: OpportunisticIdCollection): String? {
        // Returns null when vendor ID collection is disabled, without touching the platform API.
        if (!autoCollect.vendorIds) return null

        return resolveSafely("ASID") { asidResolver(context) }
            ?.also { info(logger, sdkTag, "ASID resolved automatically") }
    }

    private suspend fun resolveGaid(autoCollect: OpportunisticIdCollection): String? {
        if (!autoCollect.advertisingIds) return null

        // The opt-out check runs before any GAID lookup, so an opted-out user never has the ID
        // read.
        if (provider.readOptOutFlag()) {
            info(logger, sdkTag, "GAID auto-resolve skipped: user has opted out of ad tracking")
            return null
        }

        return resolveSafely("GAID") { gaidResolver(context) }
            ?.also {
                info(logger, sdkTag, "GAID resolved automatically")
            }
    }

    /**
     * Returns null on any non-cancellation failure, so one identifier failing leaves the other
     * unaffected.
     */
    private suspend fun resolveSafely(name: String, block: suspend () -> String?): String? = try {
        block()
    } catch (error: CancellationException) {
        // Let coroutine cancellation propagate so structured concurrency stays intact
        throw error
    } catch (error: Throwable) {
        // Any other failure is logged and treated as an unresolved identifier.
        warning(logger, sdkTag, "$name auto-resolve failed unexpectedly: ${error.message}")
        // A null here is indistinguishable from the resolver returning null itself.
        null
    }

    internal companion object {
        /**
         * A getter, so the logger currently set on GartelorLink is read on every log call.
         */
        private val logger: GartelorLogger get() = GartelorLink.logger
        private const val sdkTag = "GartelorLink.Lifecycle"
    }
}
