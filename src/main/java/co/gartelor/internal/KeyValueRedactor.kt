/*
 * Regex replacement lambda that keeps group 1 as the key and masks its value, so group 1 "token"
 * yields token=***.
 */
package co.gartelor.internal

import kotlin.text.MatchResult

internal object KeyValueRedactor : (MatchResult) -> String {
    fun redact(result: MatchResult): String =
        result.groupValues[1] + "=***"

    override fun invoke(result: MatchResult) = redact(result)
}
