/*
 * Extension helpers on buttons, views, strings, intents and activities used across screens; most
 * are thin wrappers over one platform call.
 */
package com.ellenia.direto.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.ellenia.direto.utils.ClickSpan
import com.ellenia.direto.utils.Utils
import com.ellenia.direto.widgets.RoundCornersButton
import com.ellenia.direto.widgets.ToggleableRadioButton

fun Button.applyStyle(color: Int) {
    backgroundTintList = ColorStateList.valueOf(color)
}

/**
 * Both this and changePrimaryColor delegate to applyStyle, so all three tint the button background
 * the same way.
 */
fun Button.applyThemeColor(color: Int) = applyStyle(color)

fun RoundCornersButton.changePrimaryColor(color: Int) = applyStyle(color)

fun ToggleableRadioButton.applyButtonState(state: Int) {
    // State 0 enables the button; every other state disables it.
    isEnabled = state == 0
}

fun View.findActivity(): AppCompatActivity? {
    // Walks the ContextWrapper chain because a view's context may wrap the activity; returns null
    // when no AppCompatActivity is found.
    var c: Context? = context
    while (c is ContextWrapper) {
        if (c is AppCompatActivity) return c
        c = c.baseContext
    }
    return null
}

/**
 * True only for ACTION_VIEW intents whose data uses the app's own scheme; a missing data uri gives
 * false.
 */
fun Intent.isDeepLink(): Boolean = action == Intent.ACTION_VIEW && data?.scheme == "brasaburger"

/**
 * The whole string is both the visible text and the clickable part.
 */
fun String.makeClickable(onClick: () -> Unit): CharSequence =
    Utils.makeClickable(this, this, object : ClickSpan.OnClickListener {
        override fun onClick() = onClick.invoke()
    })

fun View.setVisibleIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

/**
 * The view should already hold focus for the keyboard to appear.
 */
fun Activity.showKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * start is inclusive and end is exclusive: for "Total 10" with start 6 and end 8, the colour
 * covers "10".
 */
fun String.withColor(color: Int, start: Int, end: Int): CharSequence =
    SpannableString(this).apply { setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
