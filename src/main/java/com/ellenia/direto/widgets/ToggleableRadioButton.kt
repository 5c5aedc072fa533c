package com.ellenia.direto.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

class ToggleableRadioButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs) {
    override fun toggle() {
        isChecked = !isChecked
    }
}
