package co.gartelor.link.api

import android.content.Context
import android.os.Build
import co.gartelor.internal.AdTrackingSync
import co.gartelor.internal.IdentifierResolver
import co.gartelor.internal.LinkComponents
import co.gartelor.internal.OpportunisticIdCollection
import kotlinx.coroutines.sync.withLock

/**
 * Runs SDK initialization under the link mutex: validates the configuration, resolves device
 * identifiers and creates the engine.
 *
 * If an engine already exists with the same configuration, nothing changes. If it exists with a
 * different configuration, the existing engine is shut down and replaced. Failures are reported
 * through the status and error callbacks instead of being thrown.
 *
 * @param logger Logger used by the SDK from now on.
 * @param config SDK configuration. See [Config] for details.
 * @param context Android context; its application context is used for the stores and identifier
 *   resolution.
 */
internal suspend fun GartelorLink.initialize(
    logger: GartelorLogger,
    config: Config,
    context: Context,
): Unit {
    linkMutex.withLock {
        // Replaced before any check, so even a rejected call switches the SDK logger.
        GartelorLink.logger = logger
        logger.info("GartelorLink.Lifecycle", "Initialization started")

        // OS compatibility check
        if (currentSdkInt < Build.VERSION_CODES.N_MR1) {
            logger.warning(
                "GartelorLink.Lifecycle",
                "OS version (API $currentSdkInt) below minimum supported " +
                    "(API ${Build.VERSION_CODES.N_MR1}) - feature unavailable on this device",
            )
            invokeOnStatusChanged(Status.NotAvailable(reason = NotAvailableReason.UNKNOWN))
            invokeOnError(
                GartelorLinkError.InvalidState(
                    "Operation not allowed: OS version below minimum " +
                        "supported (API ${Build.VERSION_CODES.N_MR1})"
                )
            )
            return
        }

        // Validate config and take appropriate action
        val configError =
            when {
                config.integrationKey.isBlank() -> "integrationKey must not be empty"
                // Intervals of 5 seconds and up pass; 4 fails, 5 is accepted.
                config.notificationsPollingIntervalSec < 5 ->
                    "Polling interval must be greater than or equal to 5"
                else -> null
            }
        configError
            ?.let { validationError ->
                logger.error("GartelorLink.Lifecycle", "Config validation failed: $validationError")
                invokeOnError(
                    GartelorLinkError.InvalidConfiguration(
                        "Invalid SDK configuration: $validationError"
                    )
                )
                // Returns without a status change, so listeners see only the error callback for
                // bad configuration.
                return
            }
        val appContext = context.applicationContext

        // Assemble Link components
        val sdkPreferencesStore = getOrCreateSdkPreferencesStore(appContext)
        val sdkFlagsStore = getOrCreateTrackingEventsStore(appContext)
        val adTrackingSync = AdTrackingSync(sdkPreferencesStore)
        val identifierResolver = IdentifierResolver(appContext, adTrackingSync)
        val opportunisticIdsCollection = OpportunisticIdCollection()
        val identifiers = identifierResolver.resolveIdentifiers(config, opportunisticIdsCollection)

        // Check if initialization is needed
        if (this.engine?.config == config) {
            logger.debug("GartelorLink.Lifecycle", "initialize() called with same config - ignoring")
            return
        }

        // Handle re-initialization if engine already exists
        if (this.engine != null) {
            logger.info("GartelorLink.Lifecycle", "Re-initializing with different config")
            // The old engine is shut down and cleared before the identifier check, so a failed
            // re-initialization leaves no engine assigned rather than a working one.
            engine?.shutdown()
            engine = null
        }

        // Device compatibility check
        if (identifiers.isEmpty()) {
            logger.warning(
                "GartelorLink.Lifecycle",
                "No device or partner identifiers available - feature unavailable on this device",
            )
            invokeOnStatusChanged(Status.NotAvailable(reason = NotAvailableReason.UNKNOWN))
            invokeOnError(
                GartelorLinkError.InvalidState(
                    "Operation not allowed: No device or partner identifiers available"
                )
            )
            return
        }

        val components =
            LinkComponents(
                context = context,
                config = config,
                deviceInfo = identifiers,
                sessionStore = sdkPreferencesStore,
                store = sdkFlagsStore,
                tracker = adTrackingSync,
                lifecycle = identifierResolver,
            )
        // Assigned before initialize() runs, so the engine is already visible while it starts;
        // both happen under the mutex.
        engine = components.createSession()
        engine?.initialize()
    }
}
