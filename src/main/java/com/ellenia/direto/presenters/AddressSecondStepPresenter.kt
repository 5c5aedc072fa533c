/*
 * Checks which stores deliver to an address. The form is disabled during the request and
 * re-enabled after an error or an empty result. A non-empty list goes to the fragment's address
 * parent.
 */
package com.ellenia.direto.presenters

import com.ellenia.brasaBurger.R
import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.AddressSecondStepFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address

class AddressSecondStepPresenter : BasePresenter() {

    fun confirmAddress(address: Address, fromMap: Boolean) {
        view?.disableForm()
        Api.get().storesFor(address).call({
            view?.showMessage(errorMessage(it))
            view?.enableForm()
        }) { stores ->
            if (stores.isEmpty()) {
                view?.showMessage(context.getString(R.string.no_store_delivers))
                view?.enableForm()
            } else {
                (view as? AddressSecondStepFragment)?.addressParent?.onStoresFound(address, stores)
            }
        }
    }

    /**
     * Returns to the first step through the parent; nothing happens unless the view is an
     * AddressSecondStepFragment with a parent.
     */
    fun changeZipCode() {
        (view as? AddressSecondStepFragment)?.addressParent?.showFirstStep()
    }
}
