package com.ellenia.direto.widgets

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * One queue per key: a is the lock, b the timeout handler, c the record shown, d the one waiting.
 * Dismiss events: 2 timeout, 4 replaced.
 */
class SnackbarManager {
    val a = Any()
    val b = Handler(Looper.getMainLooper())
    var c: SnackbarRecord? = null
    var d: SnackbarRecord? = null

    fun b(callback: Callback) = c?.b === callback

    fun c(callback: Callback) = d?.b === callback

    fun f(record: SnackbarRecord) {
        val ms = when (record.a) {
            -2 -> return
            -1 -> 1500L
            0 -> 2750L
            else -> record.a.toLong()
        }
        b.postAtTime({ synchronized(a) { if (c === record) a(record, 2) } }, record, SystemClock.uptimeMillis() + ms)
    }

    fun a(record: SnackbarRecord, event: Int): Boolean {
        b.removeCallbacksAndMessages(record)
        record.b.dismiss(event)
        if (record === c) {
            c = null
            g()
        }
        return true
    }

    fun g() {
        val next = d ?: return
        c = next
        d = null
        next.b.show()
        f(next)
    }

    class SnackbarRecord(var a: Int, val b: Callback)

    interface Callback {
        fun show()
        fun dismiss(event: Int)
    }

    companion object {
        private val managers = HashMap<String, SnackbarManager>()

        fun a(key: String): SnackbarManager = managers.getOrPut(key) { SnackbarManager() }
    }
}
