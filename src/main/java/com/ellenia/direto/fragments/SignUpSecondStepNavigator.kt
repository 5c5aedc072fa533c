/*
 * Helpers for the second sign-up step. The navigator opens a date picker that writes into the
 * birthday field, and it can start LoginActivity. dialog() swaps the finish button for the
 * spinner.
 */
package com.ellenia.direto.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.LoginActivity
import java.util.Calendar
import java.util.Locale

class SignUpSecondStepNavigator(private val fragment: SignUpSecondStepFragment) {
    fun openCalendar(activity: Activity) {
        val today = Calendar.getInstance()
        // Opens on today. Month is zero-based, so 5 March 2001 arrives as month 2 and is written
        // as 05/03/2001.
        DatePickerDialog(activity, { _, year, month, day ->
            (fragment.findCachedViewById(R.id.birthday) as? EditText)
                ?.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year))
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun startLogin(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}

/**
 * Each access builds a new navigator holding only the fragment.
 */
val SignUpSecondStepFragment.navigator get() = SignUpSecondStepNavigator(this)

/** Saving: the spinner replaces the finish button until onLoadingFinished brings it back. */
fun SignUpSecondStepFragment.dialog() {
    findCachedViewById(R.id.loading)?.visibility = View.VISIBLE
    findCachedViewById(R.id.finishButton)?.visibility = View.GONE
}
