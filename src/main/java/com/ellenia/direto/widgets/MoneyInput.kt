package com.ellenia.direto.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** "R$ 1.234,50" gives "1234.50": the last separator is the decimal one. */
class MoneyInput(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {
    val rawText: String
        get() {
            val s = text.toString().replace(',', '.').filter { it.isDigit() || it == '.' }
            val i = s.lastIndexOf('.')
            return if (i < 0) s else s.substring(0, i).replace(".", "") + s.substring(i)
        }
}
