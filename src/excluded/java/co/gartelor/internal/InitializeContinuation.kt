package co.gartelor.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the suspended state of LinkManager.initialize across resumptions.
 */
class InitializeContinuation(private val owner: LinkManager, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
  private var result: Any? = null
  private var state: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Marks the call as resumed so the owner continues from the saved state.
    this.state = this.state or Int.MIN_VALUE
    return owner.initialize(this)
  }
}
