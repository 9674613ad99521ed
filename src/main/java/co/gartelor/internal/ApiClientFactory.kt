/*
 * Builds a new AccountStateApi on each call, reading the config's storeLazy value.
 */
package co.gartelor.internal

internal class ApiClientFactory(private val config: LinkComponents) : () -> AccountStateApi {
    override fun invoke(): AccountStateApi =
        AccountStateApi(config.storeLazy.value)
}
