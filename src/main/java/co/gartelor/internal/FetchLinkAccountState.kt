package co.gartelor.internal

/**
 * Runs one GET of the link-account state through the owner's client, sending no query parameters
 * and no body.
 */
internal class FetchLinkAccountState(private val owner: AccountStateApi) {
    /** Requests the current link-account state from the API. */
    suspend operator fun invoke(): BaseMessage {
        return owner.client.request(
            "/link-account/state",
            HttpMethod.GET,
            JsonDecodeLambda,
        )
    }
}
