package com.ellenia.direto.widgets

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.BaseTransientBottomBar.BaseCallback

/** One queue per key: the record shown and the one waiting, guarded by lock. */
class SnackbarManager {
    val lock = Any()
    val handler = Handler(Looper.getMainLooper())
    var currentSnackbar: SnackbarRecord? = null
    var nextSnackbar: SnackbarRecord? = null

    fun isCurrentSnackbar(callback: Callback) = currentSnackbar?.callback === callback

    fun isNextSnackbar(callback: Callback) = nextSnackbar?.callback === callback

    fun scheduleTimeout(record: SnackbarRecord) {
        val ms = when (record.duration) {
            BaseTransientBottomBar.LENGTH_INDEFINITE -> return
            BaseTransientBottomBar.LENGTH_SHORT -> 1500L
            BaseTransientBottomBar.LENGTH_LONG -> 2750L
            else -> record.duration.toLong()
        }
        handler.postAtTime({
            synchronized(lock) { if (currentSnackbar === record) cancelSnackbar(record, BaseCallback.DISMISS_EVENT_TIMEOUT) }
        }, record, SystemClock.uptimeMillis() + ms)
    }

    fun cancelSnackbar(record: SnackbarRecord, event: Int): Boolean {
        handler.removeCallbacksAndMessages(record)
        record.callback.dismiss(event)
        if (record === currentSnackbar) {
            currentSnackbar = null
            showNextSnackbar()
        }
        return true
    }

    fun showNextSnackbar() {
        val next = nextSnackbar ?: return
        currentSnackbar = next
        nextSnackbar = null
        next.callback.show()
        scheduleTimeout(next)
    }

    class SnackbarRecord(var duration: Int, val callback: Callback)

    interface Callback {
        fun show()
        fun dismiss(event: Int)
    }

    companion object {
        private val managers = HashMap<String, SnackbarManager>()

        fun getInstance(key: String): SnackbarManager = managers.getOrPut(key) { SnackbarManager() }
    }
}
