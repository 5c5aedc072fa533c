/*
 * Lets any fragment reach the shared Analytics instance as a property.
 */
package com.ellenia.direto.extensions

import androidx.fragment.app.Fragment
import com.ellenia.direto.utils.Analytics

val Fragment.analytics: Analytics
    get() = Analytics.instance
