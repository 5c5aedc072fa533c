/*
 * String helpers: concat joins non-blank parts with commas, normalize trims and turns null into
 * empty, and formatCPForCNPJ punctuates 11- or 14-digit strings.
 */
package com.ellenia.direto.helpers

object TextHelper {
    fun concat(vararg parts: String?): String = parts.filterNot { it.isNullOrBlank() }.joinToString(", ")

    fun normalize(s: String?): String = s?.trim().orEmpty()

    fun formatCPForCNPJ(digits: String?): String {
        val d = digits.orEmpty()
        return when (d.length) {
            // 12345678901 becomes 123.456.789-01; other lengths come back unchanged.
            11 -> d.replace(Regex("(\\d{3})(\\d{3})(\\d{3})(\\d{2})"), "$1.$2.$3-$4")
            14 -> d.replace(Regex("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})"), "$1.$2.$3/$4-$5")
            else -> d
        }
    }
}
