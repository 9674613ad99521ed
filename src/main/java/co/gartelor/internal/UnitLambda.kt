/*
 * Callback that does nothing and returns Unit when invoked.
 */
package co.gartelor.internal

internal object UnitLambda : () -> Unit {
    override fun invoke() { }
}
