/*
 * Holds one reward as a numeric amount paired with its code string.
 */
package co.gartelor.link.api

data class InGameReward(
    val amount: Double,
    val code: String
)
