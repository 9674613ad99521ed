/*
 * Invokes session.startCallback only if the session is not finished.
 */
package co.gartelor.internal

internal class DismissHandlerInvoker(
  private val session: InAppScreenDialog,
) : () -> Unit {
  override fun invoke() {
    if (!session.finished) {
      session.startCallback.invoke()
    }
  }
}
