/*
 * Slides the store view pager down by the snackbar's height while the snackbar is showing, and
 * back to zero when it is dismissed, through StoreParentFragment.animateViewPagerOffset.
 */
package com.ellenia.direto.fragments

import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.google.android.material.snackbar.Snackbar

class SetUpLastOrderStatusCallback(private val fragment: StoreParentFragment) : Snackbar.Callback() {

    override fun onShown(sb: Snackbar?) {
        StoreParentFragment.animateViewPagerOffset(
                fragment,
                fragment.findCachedViewById(R.id.storeParentViewpager) as ViewPager,
                0,
                sb?.view?.height ?: 0
        )
    }

    override fun onDismissed(sb: Snackbar?, event: Int) {
        StoreParentFragment.animateViewPagerOffset(
                fragment,
                fragment.findCachedViewById(R.id.storeParentViewpager) as ViewPager,
                sb?.view?.height ?: 0,
                0
        )
    }
}
