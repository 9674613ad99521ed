/*
 * A BaseResult that carries a type string, with equality and copy by value.
 */
package co.gartelor.internal

data class UnknownType(val type: String) : BaseResult()
