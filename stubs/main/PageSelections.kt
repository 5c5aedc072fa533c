// Stand-in for RxBinding's support-v4 pageSelections (its module targets the support ViewPager, not androidx's).
package com.jakewharton.rxbinding.support.v4.view

import androidx.viewpager.widget.ViewPager
import rx.Observable
import rx.subscriptions.Subscriptions

/**
 * Unlike RxBinding, no main-thread check is made on subscribe.
 */
fun ViewPager.pageSelections(): Observable<Int> = Observable.unsafeCreate { subscriber ->
    val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (!subscriber.isUnsubscribed) subscriber.onNext(position)
        }
    }
    addOnPageChangeListener(listener)
    subscriber.add(Subscriptions.create { removeOnPageChangeListener(listener) })
    subscriber.onNext(currentItem)
}
