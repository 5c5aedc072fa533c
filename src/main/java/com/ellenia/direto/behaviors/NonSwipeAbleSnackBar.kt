/*
 * A snackbar behavior that refuses swipe dismissal, so the bar leaves only when its duration ends
 * or it is dismissed in code.
 */
package com.ellenia.direto.behaviors

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

class NonSwipeAbleSnackBar : BaseTransientBottomBar.Behavior() {
    override fun canSwipeDismissView(child: View) = false
}
