/*
 * Logs the screen result, then runs UpdateStatusLambda inside withLinkingLock.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult

internal suspend fun LinkManager.handleScreenDismissResult(result: InAppScreenResult) {
  logScreenResult(result)
  withLinkingLock { UpdateStatusLambda(this)() }
}
