package co.gartelor.internal

/**
 * No-op handler that ignores the function it is given.
 */
internal object NoOpFunctionLambda : Function1<Function1<*, *>, Unit> {
    /**
     * Returns Unit regardless of the argument; the function passed in is never invoked.
     */
    override fun invoke(p1: Function1<*, *>) = Unit
}
