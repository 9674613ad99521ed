/*
 * Builds a new ApiConfig on each call from the components' lazily created HTTP client and
 * settings.
 */
package co.gartelor.internal

internal class ApiClientProvider(
    private val components: LinkComponents
) : () -> ApiConfig {
    override fun invoke(): ApiConfig {
        return ApiConfig(
            network = components.httpClientLazy.value,
            parser = components.settingsLazy.value
        )
    }
}
