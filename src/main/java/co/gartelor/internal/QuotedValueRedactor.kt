/*
 * Regex replacement lambda that rebuilds a quoted pair from the group 1 key with a masked value,
 * so key "pin" yields "pin":"***".
 */
package co.gartelor.internal

import kotlin.text.MatchResult

internal object QuotedValueRedactor : (MatchResult) -> String {
    fun redact(result: MatchResult): String =
        "\"" + result.groupValues[1] + "\":\"***\""

    override fun invoke(result: MatchResult) = redact(result)
}
