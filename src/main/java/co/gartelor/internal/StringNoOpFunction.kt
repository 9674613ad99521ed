package co.gartelor.internal

/**
 * Used where a (String) -> Unit callback is required but the value has no use.
 */
internal object StringNoOpFunction : (String) -> Unit {
    // Accepts the string and ignores it.
    override fun invoke(it: String) {
    }
}
