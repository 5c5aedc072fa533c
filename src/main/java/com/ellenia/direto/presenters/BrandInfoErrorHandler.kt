/*
 * Applied to the fragment as a function, it shows a retry snackbar whose callback carries the
 * presenter and the value 0.
 */
package com.ellenia.direto.presenters

import callbacks.PresenterErrorCallback
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.MyLocationFragment

class BrandInfoErrorHandler(private val presenter: MyLocationPresenter) :
    Function1<MyLocationFragment, Unit> {
    override fun invoke(fragment: MyLocationFragment) {
        fragment.showRetrySnackbar(R.string.brand_info_error, PresenterErrorCallback(presenter, 0))
    }
}
