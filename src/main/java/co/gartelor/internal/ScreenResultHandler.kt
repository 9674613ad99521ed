/*
 * Handles an in-app screen result by first running FetchAndMarkLambda with the manager, analytics
 * holder and dismissed flag, then logging the closed screen with its result.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class ScreenResultHandler(
    private val manager: LinkManager,
    private val screenType: InAppScreenType,
    private val holder: AnalyticsEvent,
    private val dismissed: Ref.BooleanRef,
) : suspend (InAppScreenResult) -> Unit {
    override suspend operator fun invoke(result: InAppScreenResult) {
        // NonCancellable lets this step finish even if the caller is cancelled.
        withContext(NonCancellable) {
            FetchAndMarkLambda(manager, holder, dismissed)()
        }
        manager.logScreenClosed(screenType, result)
    }
}
