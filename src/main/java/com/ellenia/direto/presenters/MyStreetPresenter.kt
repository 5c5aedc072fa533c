package com.ellenia.direto.presenters

import com.ellenia.brasaBurger.R
import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.MyStreetFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address

class MyStreetPresenter : BasePresenter() {
    var addresses: List<Address>? = null
    var typedStreet: String? = null

    fun searchStreet(text: String) {
        if (text.isBlank()) {
            view?.showError(context.getString(R.string.no_street_found))
            return
        }
        view?.showLoading()
        Api.get().searchStreet(text).call({
            view?.hideLoading()
            view?.showError(errorMessage(it))
        }) {
            view?.hideLoading()
            addresses = it
            typedStreet = text
            (view as? MyStreetFragment)?.showAddressList(it, text)
            if (it.isEmpty()) view?.showError(context.getString(R.string.no_street_found))
        }
    }

    fun selectAddress(address: Address) {
        (view as? MyStreetFragment)?.showSecondStep(address)
    }
}
