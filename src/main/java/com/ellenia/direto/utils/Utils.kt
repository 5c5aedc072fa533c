package com.ellenia.direto.utils

import android.text.SpannableString
import android.text.Spanned

object Utils {
    fun makeClickable(message: String, clickablePart: String, listener: ClickSpan.OnClickListener): CharSequence {
        val span = SpannableString(message)
        val start = message.indexOf(clickablePart)
        if (start >= 0) {
            span.setSpan(ClickSpan(listener), start, start + clickablePart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }
}
