package com.usercentrics.gpp.core

import com.usercentrics.gpp.core.errors.GppDecodingError

/**
 * IAB strings (GPP sections and header, the TC string): bits written most significant first, as
 * base64url without padding, the bits filled with zeros to whole bytes.
 */
internal object BitString {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    fun int(value: Int, bits: Int): String = Integer.toBinaryString(value).padStart(bits, '0').takeLast(bits)

    fun long(value: Long, bits: Int): String = java.lang.Long.toBinaryString(value).padStart(bits, '0').takeLast(bits)

    fun encode(bits: String): String {
        val bytes = bits.padEnd((bits.length + 7) / 8 * 8, '0')
        val padded = bytes.padEnd((bytes.length + 5) / 6 * 6, '0')
        return padded.chunked(6).joinToString("") { ALPHABET[it.toInt(2)].toString() }
    }

    @Throws(GppDecodingError::class)
    fun decode(text: String): String = text.map { char ->
        val index = ALPHABET.indexOf(char)
        if (index < 0) throw GppDecodingError("'$char' is not base64url in $text")
        int(index, 6)
    }.joinToString("")

    /** Fibonacci coding of a positive number: a bit for each Fibonacci number 1, 2, 3, 5, ... and a closing 1. */
    fun fibonacci(value: Int): String {
        val numbers = generateSequence(1 to 2) { (a, b) -> b to a + b }.map { it.first }.takeWhile { it <= value }.toList()
        val bits = CharArray(numbers.size) { '0' }
        var rest = value
        for (index in numbers.indices.reversed()) {
            if (numbers[index] <= rest) {
                bits[index] = '1'
                rest -= numbers[index]
            }
        }
        return String(bits) + "1"
    }
}
