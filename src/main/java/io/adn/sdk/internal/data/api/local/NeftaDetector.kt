package io.adn.sdk.internal.data.api.local

/**
 * Reports whether any of the given Nefta class names can be loaded at runtime.
 * The result of the first check is cached and returned on every later call.
 */
internal class NeftaDetector {

  @Volatile
  private var cached: Boolean? = null

  /**
   * Any Throwable from loading, including a missing class or linkage error, counts as absent.
   */
  private fun isClassPresent(className: String): Boolean =
    runCatching { Class.forName(className) }.isSuccess

  fun isIncluded(classNames: List<String>): Boolean {
    // Once a result is cached, later calls ignore their argument, so a different list never
    // changes the answer.
    cached?.let { return it }
    // An empty list matches nothing; otherwise one loadable class is enough.
    val result = classNames.any { className -> isClassPresent(className) }
    cached = result
    return result
  }
}
