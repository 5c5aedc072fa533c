package com.ellenia.direto.utils

import android.text.style.ClickableSpan
import android.view.View

class ClickSpan(private val listener: OnClickListener) : ClickableSpan() {
    override fun onClick(widget: View) = listener.onClick()

    interface OnClickListener {
        fun onClick()
    }
}
