/*
 * Suspend function object that calls the owner's fallbackResolver with the owner's current
 * context.
 */
package co.gartelor.internal

internal class InvokeWithContextLambda(private val owner: IdentifierResolver) : suspend () -> Any? {
    override suspend fun invoke() = owner.fallbackResolver(owner.context)
}
