package com.ellenia.direto.utils

import timber.log.Timber

class Analytics private constructor() {
    fun trackEvent(category: String, action: String, properties: Map<String, String> = emptyMap()) {
        Timber.i("event %s/%s %s", category, action, properties)
    }

    companion object {
        const val EVENT_CONFIRM = "confirm_address"
        const val EVENT_WRONG_ZIP = "wrong_zip"
        val instance = Analytics()
    }
}
