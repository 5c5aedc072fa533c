package com.ellenia.direto.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class CpfOrCnpjInput(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs)
