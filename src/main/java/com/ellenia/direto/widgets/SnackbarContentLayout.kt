package com.ellenia.direto.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ellenia.brasaBurger.R

class SnackbarContentLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var messageView: TextView? = null
        private set
    var actionView: Button? = null
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        messageView = findViewById(R.id.snackbar_text)
        actionView = findViewById(R.id.snackbar_action)
    }
}
