/*
 * Lists street search results in AddressRowHolder rows; a tap passes the address to the fragment's
 * presenter, which must be a MyStreetPresenter or the cast throws.
 */
package com.ellenia.direto.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.direto.fragments.MyStreetFragment
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.presenters.MyStreetPresenter

class AutoCompleteAdapter(private val fragment: MyStreetFragment) : RecyclerView.Adapter<AddressRowHolder>() {
    /**
     * Callers change this list directly and must notify the adapter themselves.
     */
    val items: MutableList<Address> = ArrayList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressRowHolder(parent) { (fragment.presenter as MyStreetPresenter).selectAddress(it) }

    override fun onBindViewHolder(holder: AddressRowHolder, position: Int) = holder.bind(items[position])
}
