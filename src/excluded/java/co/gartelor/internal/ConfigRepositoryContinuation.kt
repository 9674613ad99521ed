/*
 * Holds the suspended state of IdentifierResolver.resolveIdentifiers: saved config and
 * idCollection, a label and the last result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.gartelor.internal

import co.gartelor.link.api.Config
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ConfigRepositoryContinuation(
  owner: IdentifierResolver,
  completion: ContinuationImpl,
) : ContinuationImpl(completion) {

  var config: Config? = null
  var idCollection: Any? = null

  var label: Int = 0

  val owner: IdentifierResolver = owner

  var result: Any? = null

  override fun invokeSuspend(`$result`: Result<Any?>): Any? {
    this.result = `$result`
    // Sets the sign bit of label, then re-enters resolveIdentifiers with null arguments and this
    // continuation.
    label = label or Int.MIN_VALUE
    return owner.resolveIdentifiers(null, null, this)
  }
}
