package com.ellenia.direto.widgets

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * A bar at the bottom of parent, shown and dismissed by the SnackbarManager of its key. The
 * duration takes BaseTransientBottomBar's LENGTH_ values, or else milliseconds.
 */
class Snackbar(parent: ViewGroup, content: View, contentViewCallback: SnackbarContentLayout, val key: String) {
    val context: Context = parent.context
    val view: ViewGroup = FrameLayout(context).apply { addView(content) }
    var duration: Int = BaseTransientBottomBar.LENGTH_SHORT
    val managerCallback = object : SnackbarManager.Callback {
        override fun show() {
            if (view.parent != null) return
            val params = if (parent is CoordinatorLayout) {
                CoordinatorLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { gravity = Gravity.BOTTOM }
            } else {
                FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM)
            }
            parent.addView(view, params)
        }

        override fun dismiss(event: Int) {
            parent.removeView(view)
        }
    }
}
