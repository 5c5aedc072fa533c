package com.ellenia.direto.presenters

import com.ellenia.brasaBurger.R
import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.MyAddressesFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.AddressesResponse
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.utils.AppSettings

class MyAddressesPresenter : BasePresenter() {
    var retrieveAddresses: AddressesResponse? = null

    fun loadAddresses() {
        if (AppSettings.instance.token == null) return
        view?.showLoading()
        Api.get().userAddresses().call({
            view?.hideLoading()
            view?.showMessage(errorMessage(it))
        }) {
            view?.hideLoading()
            retrieveAddresses = it
            (view as? MyAddressesFragment)?.showAddresses(it.data?.addresses ?: emptyList())
        }
    }

    fun selectAddress(address: Address) {
        Api.get().storesFor(address).call({ view?.showMessage(errorMessage(it)) }) {
            if (it.isEmpty()) view?.showMessage(context.getString(R.string.no_store_delivers))
            else (view as? MyAddressesFragment)?.onAddressSelected(address, it)
        }
    }
}
