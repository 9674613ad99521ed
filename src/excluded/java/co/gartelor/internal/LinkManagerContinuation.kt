/*
 * Keeps the state for resuming LinkManager.updateState and, when resumed, calls it again with this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.gartelor.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LinkManagerContinuation(
  owner: LinkManager,
  completion: ContinuationImpl,
) : ContinuationImpl(completion) {

  var label: Int = 0

  val owner: co.gartelor.internal.LinkManager = owner

  var result: Any? = null

  override fun invokeSuspend(`$result`: Result<Any?>): Any? {
    // Stores the Result's unwrapped value rather than the Result itself.
    this.result = `$result`.value
    label = label or Int.MIN_VALUE
    return owner.updateState(null, false, this)
  }
}
