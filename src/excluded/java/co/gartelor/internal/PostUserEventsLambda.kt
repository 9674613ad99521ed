/*
 * Sends the stored body as a POST to the user-events path, using a token read from the session
 * settings at call time.
 */
package co.gartelor.internal

internal class PostUserEventsLambda(
    private val session: RequestSender,
    private val body: String,
) {
    suspend operator fun invoke() {
        session.json.sendRequest(
            session.settings.getToken(),
            "/link-account/user-events",
            HttpMethod.POST,
            body,
            NoOpFunction0,
            StringNoOpFunction
        )
    }
}
