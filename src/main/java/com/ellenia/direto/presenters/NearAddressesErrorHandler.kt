/*
 * Shows a retry snackbar that reuses the brand-info error text, with a callback carrying the
 * presenter and 1, then sets the no-GPS state.
 */
package com.ellenia.direto.presenters

import callbacks.PresenterErrorCallback
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.MyLocationFragment

class NearAddressesErrorHandler(private val presenter: MyLocationPresenter) :
    Function1<MyLocationFragment, Unit> {
    override fun invoke(fragment: MyLocationFragment) {
        fragment.showRetrySnackbar(R.string.brand_info_error, PresenterErrorCallback(presenter, 1))
        fragment.showNoGpsState()
    }
}
