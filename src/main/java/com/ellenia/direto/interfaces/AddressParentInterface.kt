package com.ellenia.direto.interfaces

import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store

/** The address tabs report a chosen address under three names; the parent handles them as one. */
interface AddressParentInterface {
    fun onStoresFound(address: Address?, stores: List<Store>?)
    /**
     * Implementers override only onStoresFound; overriding these as well splits the handling.
     */
    fun onAddressSelected(address: Address?, stores: List<Store>?) = onStoresFound(address, stores)
    fun onAddressConfirmed(address: Address, stores: List<Store>) = onStoresFound(address, stores)
}
