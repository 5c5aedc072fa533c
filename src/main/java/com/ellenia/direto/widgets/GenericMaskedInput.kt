package com.ellenia.direto.widgets

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.ellenia.direto.utils.InputMask
import com.google.android.material.textfield.TextInputEditText

class GenericMaskedInput(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {
    fun setInputMask(mask: InputMask) {
        addTextChangedListener(object : TextWatcher {
            private var applying = false

            override fun afterTextChanged(s: Editable) {
                if (applying) return
                val masked = mask.apply(s.filter { it.isDigit() }.toString())
                if (masked == s.toString()) return
                applying = true
                s.replace(0, s.length, masked)
                applying = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }
}
