/*
 * Holds the link feature's shared dependencies and builds LinkManager instances from them. Each
 * collaborator comes from a factory given this instance, wrapped in Kotlin's default synchronized
 * lazy, so it is built once on first read of value and then reused. The scope's SupervisorJob
 * keeps one failed child from cancelling the others, and its empty handler swallows uncaught
 * exceptions.
 */
package co.gartelor.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Config
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class LinkComponents internal constructor(
    context: Context,
    internal val config: Config,
    internal val deviceInfo: DeviceInfo,
    internal val sessionStore: PrefsStore,
    internal val store: EventStore,
    private val tracker: AdTrackingSync,
    private val lifecycle: IdentifierResolver,
) {
    /**
     * Keeps the application context, not the one passed in, so this object does not hold a
     * shorter-lived context such as an Activity.
     */
    internal val appContext: Context = context.applicationContext
    internal val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, _ -> }
    )

    internal val sessionLazy = lazy(SessionProviderLambda(this))
    internal val httpClientLazy = lazy(HttpClientFactory(this))
    internal val settingsLazy = lazy(NotificationServiceFactory(this))
    internal val storeLazy = lazy(ApiClientProvider(this))
    internal val clockLazy = lazy(ApiClientFactory(this))
    internal val transportLazy = lazy(LinkSessionFactory(this))
    internal val batcherLazy = lazy(ManagerFactoryLambda(this))

    /**
     * Each call returns a new LinkManager, but the lazies it reads are shared across calls;
     * sessionLazy and storeLazy are not read here.
     */
    fun createSession(): LinkManager {
        return LinkManager(
            context = appContext,
            scope = scope,
            config = config,
            configFetcher = settingsLazy.value,
            statusFetcher = clockLazy.value,
            notificationPoller = transportLazy.value,
            eventTracker = batcherLazy.value,
            keyValueStore = tracker,
            settingsLoader = lifecycle,
            settingsStore = httpClientLazy.value,
            deviceInfo = deviceInfo,
            logger = GartelorLink.logger
        )
    }
}
