/*
 * Waits for the owner's primary job to finish, or gives null if none exists.
 */
package co.gartelor.internal

class PrimaryJobJoin(private val owner: LifecycleState) {
  suspend fun join(): Unit? {
    return owner.primaryJob?.join()
  }
}
