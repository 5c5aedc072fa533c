// Stand-in for PhotoView (not served here): an ImageView that reports a fling.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

fun interface OnSingleFlingListener {
    fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean
}

/**
 * Offers no pinch zoom, double-tap zoom or panning, only fling reporting, unlike PhotoView.
 */
class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var flingListener: OnSingleFlingListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float) =
            flingListener?.onFling(e1, e2, velocityX, velocityY) ?: false
    })

    constructor(context: Context) : this(context, null)

    fun setOnSingleFlingListener(listener: OnSingleFlingListener) {
        flingListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }
}
