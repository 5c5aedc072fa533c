package com.ellenia.direto.utils

import android.graphics.Color

object ColorUtil {
    fun parseColor(color: String): Int =
        runCatching { Color.parseColor(color) }.getOrElse { AppSettings.instance.primaryColor }
}
