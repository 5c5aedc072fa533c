package com.ellenia.direto.widgets

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ellenia.brasaBurger.R
import com.google.android.material.snackbar.Snackbar as MaterialSnackbar

class ConnectionErrorSnackBar(val activity: AppCompatActivity, private val anchorView: View, retryAction: () -> Unit) {
    val retryActions: MutableList<() -> Unit> = mutableListOf(retryAction)

    fun show() {
        MaterialSnackbar.make(anchorView, R.string.connection_error, MaterialSnackbar.LENGTH_INDEFINITE)
            .setAction(R.string.retry) {
                val actions = retryActions.toList()
                retryActions.clear()
                actions.forEach { it() }
            }
            .show()
    }
}
