/*
 * Shows the generic error text, read through the presenter's context, then puts the fragment into
 * its no-GPS state.
 */
package com.ellenia.direto.presenters

import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.MyLocationFragment

class GenericErrorHandler(private val presenter: MyLocationPresenter) :
    Function1<MyLocationFragment, Unit> {
    override fun invoke(fragment: MyLocationFragment) {
        fragment.showMessage(presenter.context.getString(R.string.generic_error))
        fragment.showNoGpsState()
    }
}
