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
    private val config: Config,
    private val deviceInfo: DeviceInfo?,
    private val sessionStore: PrefsStore,
    private val store: EventStore,
    private val tracker: AdTrackingSync,
    private val lifecycle: IdentifierResolver,
) {
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed child from cancelling the others. The empty handler discards
     * uncaught exceptions from launched coroutines instead of passing them to the thread's default
     * handler.
     */
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, _ -> }
    )

    /**
     * Each dependency is built on first access to value, and lazy's default synchronized mode
     * creates it only once. Every session from createSession therefore shares the same instances.
     */
    private val sessionLazy = lazy(SessionProviderLambda(this))
    private val jsonLazy = lazy(ApiClientFactory2(this))
    private val settingsLazy = lazy(NotificationServiceFactory(this))
    private val storeLazy = lazy(ApiClientProvider(this))
    private val clockLazy = lazy(ApiClientFactory(this))
    private val transportLazy = lazy(LinkSessionFactory(this))
    private val batcherLazy = lazy(ManagerFactoryLambda(this))

    fun createSession(): LinkManager {
        return LinkManager(
            appContext = appContext,
            scope = scope,
            config = config,
            settings = settingsLazy.value,
            store = clockLazy.value,
            transport = transportLazy.value,
            batcher = batcherLazy.value,
            tracker = tracker,
            lifecycle = lifecycle,
            json = jsonLazy.value,
            deviceInfo = deviceInfo,
            logger = GartelorLink.logger
        )
    }
}
