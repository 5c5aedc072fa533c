/*
 * Process-wide singleton whose authenticated notice only writes an info line through Timber.
 */
package com.ellenia.direto.helpers

import timber.log.Timber

class FlutterHelper private constructor() {
    fun notifyAuthenticated() = Timber.i("authenticated")

    companion object {
        val instance = FlutterHelper()
    }
}
