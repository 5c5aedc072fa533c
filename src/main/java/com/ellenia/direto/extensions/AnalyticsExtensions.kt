package com.ellenia.direto.extensions

import androidx.fragment.app.Fragment
import com.ellenia.direto.utils.Analytics

fun fragmentAnalytics(fragment: Fragment): Analytics = Analytics.instance

fun Fragment.analytics(): Analytics = fragmentAnalytics(this)

val Fragment.analytics: Analytics
    @JvmName("analyticsProperty") get() = fragmentAnalytics(this)

fun Fragment.getAnalytics(): Analytics = fragmentAnalytics(this)
