package com.ellenia.direto.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class DeliveryTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
