package com.ellenia.direto.utils

sealed class InputMask(val pattern: String) {
    fun apply(digits: String): String {
        val out = StringBuilder()
        var i = 0
        for (c in pattern) {
            if (i == digits.length) break
            out.append(if (c == '#') digits[i++] else c)
        }
        return out.toString()
    }

    class Birthday : InputMask("##/##/####")
    class Telephone : InputMask("(##) #####-####")
}
