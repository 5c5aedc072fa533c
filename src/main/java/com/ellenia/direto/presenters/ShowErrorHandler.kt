/*
 * Shows the generic error text from the presenter's context, hides the loading indicator, then
 * puts the fragment into its no-GPS state.
 */
package com.ellenia.direto.presenters

import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.MyLocationFragment

class ShowErrorHandler(private val presenter: MyLocationPresenter) :
    Function1<MyLocationFragment, Unit> {
    override fun invoke(fragment: MyLocationFragment) {
        fragment.showMessage(presenter.context.getString(R.string.generic_error))
        fragment.hideLoading()
        fragment.showNoGpsState()
    }
}
