package co.gartelor.internal

import kotlinx.coroutines.CoroutineScope

// Coroutine body that passes the source on to the foreground callback.
internal class ForegroundLaunchAction(
    private val owner: LifecycleState,
    val from: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; only the source string reaches the foreground callback.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        owner.foreground.invoke(from)
    }
}
