/*
 * Moves the store view pager by the snackbar's height while the snackbar shows and back to zero
 * when it is dismissed, as the last-order status callback does. On dismissal it also dismisses the
 * snackbar the fragment holds in customSnackBar.
 */
package com.ellenia.direto.fragments

import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.google.android.material.snackbar.Snackbar

class ShowLoyaltyProgramSnackBarCallback(private val fragment: StoreParentFragment) : Snackbar.Callback() {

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

        // This runs for every dismiss event, so whatever snackbar customSnackBar holds is closed
        // together with this one.
        if (fragment.customSnackBar != null) {
            fragment.customSnackBar?.dismiss()
        }
    }
}
