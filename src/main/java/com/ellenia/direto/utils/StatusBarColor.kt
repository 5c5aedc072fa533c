package com.ellenia.direto.utils

import android.app.Activity

object StatusBarColor {
    @Suppress("UNUSED_PARAMETER")
    fun setColor(activity: Activity, color: Int, lightIcons: Boolean) {
        activity.window.statusBarColor = color
    }
}
