package com.ellenia.direto.widgets

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * A bar at the bottom of parent, shown and dismissed by the SnackbarManager of key c. d is the
 * context, e the view added to parent, f the duration (-2 indefinite, -1 short, 0 long, else ms),
 * h the manager's callback.
 */
class Snackbar(parent: ViewGroup, content: View, contentViewCallback: SnackbarContentLayout, val c: String) {
    val d: Context = parent.context
    val e: ViewGroup = FrameLayout(d).apply { addView(content) }
    var f: Int = -1
    val h = object : SnackbarManager.Callback {
        override fun show() {
            if (e.parent != null) return
            val params = if (parent is CoordinatorLayout) {
                CoordinatorLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { gravity = Gravity.BOTTOM }
            } else {
                FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM)
            }
            parent.addView(e, params)
        }

        override fun dismiss(event: Int) {
            parent.removeView(e)
        }
    }
}
