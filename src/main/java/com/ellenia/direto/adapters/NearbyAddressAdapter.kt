/*
 * Shows addresses near the user's location. setAddresses swaps the whole list and redraws every
 * row, and a tap sends the address to the fragment's presenter as a MyLocationPresenter.
 */
package com.ellenia.direto.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.direto.fragments.MyLocationFragment
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.presenters.MyLocationPresenter

class NearbyAddressAdapter(private val fragment: MyLocationFragment) : RecyclerView.Adapter<AddressRowHolder>() {
    private var list: List<Address> = emptyList()

    fun setAddresses(addresses: List<Address>) {
        // The given list is kept as is, so the rows follow that list object.
        list = addresses
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressRowHolder(parent) { (fragment.presenter as MyLocationPresenter).selectAddress(it) }

    override fun onBindViewHolder(holder: AddressRowHolder, position: Int) = holder.bind(list[position])
}
