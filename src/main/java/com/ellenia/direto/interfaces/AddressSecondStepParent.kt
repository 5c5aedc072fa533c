package com.ellenia.direto.interfaces

import com.ellenia.direto.interfaces.views.BaseView
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store

/**
 * Each address tab names the second step's two answers its own way; the defaults chain the names
 * so the presenter reaches whichever one the parent overrides.
 */
interface AddressSecondStepParent : BaseView {
    fun onAddressSelected(address: Address?, announcements: List<Store>?) {}
    fun onAddressConfirmed(address: Address, stores: List<Store>) = onAddressSelected(address, stores)
    /**
     * A null address throws here; null stores become an empty list.
     */
    fun onStoresFound(address: Address?, stores: List<Store>?) = onAddressConfirmed(address!!, stores.orEmpty())
    fun backToLocationList() {}
    fun returnToList() = backToLocationList()
    /**
     * Chains to backToLocationList, which does nothing unless overridden. onStoresFound likewise
     * ends in the empty onAddressSelected.
     */
    fun showFirstStep() = returnToList()
}
