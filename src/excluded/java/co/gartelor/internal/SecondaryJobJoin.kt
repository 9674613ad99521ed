/*
 * Waits for the owner's secondary job to finish, or gives null if none exists.
 */
package co.gartelor.internal

class SecondaryJobJoin(private val owner: LifecycleState) {
  suspend fun join(): Unit? {
    return owner.secondaryJob?.join()
  }
}
