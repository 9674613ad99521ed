/*
 * Runs the link-account state request through CoroutineBridge.runOnIo and returns its outcome as a
 * Result.
 */
package co.gartelor.internal

internal class AccountStateApi(val client: ApiConfig) {
    suspend fun fetchAccountState(): Result<BaseMessage> = CoroutineBridge.runOnIo { FetchLinkAccountState(this)() }
}
