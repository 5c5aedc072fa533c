/*
 * Shows a message alert whose OK button runs onOk; dismissing it another way skips the callback.
 */
package com.ellenia.direto.helpers

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ellenia.brasaBurger.R

object DialogHelper {
    fun showSimpleErrorWithMessage(context: Context, message: CharSequence, onOk: () -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> onOk() }
            .show()
    }
}
