package co.gartelor.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

/**
 * Keeps the suspended state of LinkPoller.startPolling between resumptions.
 */
class MutexContinuation(private val owner: LinkPoller, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
  private var mutex: Mutex? = null
  private var state: Int = 0
  private var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Marks the call as resumed so the owner continues from the saved state.
    this.state = this.state or Int.MIN_VALUE
    return owner.startPolling(this)
  }
}
