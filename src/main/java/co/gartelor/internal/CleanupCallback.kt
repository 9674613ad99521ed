/*
 * A completion handler that runs the given callback and then clears the controller's presenter,
 * whatever Throwable arrives.
 */
package co.gartelor.internal

internal class CleanupCallback(
    private val callback: () -> Unit,
    private val loader: InAppScreenController,
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        callback.invoke()
        loader.presenter = null
    }
}
