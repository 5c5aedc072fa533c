package com.ellenia.direto.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class RoundCornersButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
