/*
 * Holds a mixed list of the header string id, Address entries and a loading marker. The marker
 * gets a bare ProgressBar holder; everything else gets an AddressRowHolder whose taps go to the
 * fragment's presenter as a MyAddressesPresenter.
 */
package com.ellenia.direto.adapters

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.MyAddressesFragment
import com.ellenia.direto.holders.BaseViewHolder
import com.ellenia.direto.presenters.MyAddressesPresenter

class MyAddressAdapter(private val fragment: MyAddressesFragment) : RecyclerView.Adapter<BaseViewHolder<Any>>() {
    val items: MutableList<Any> = ArrayList()
    /**
     * A string resource id that AddressRowHolder renders as a title row.
     */
    val headerItem: Any = R.string.my_addresses_header
    val loadingItem = Any()

    override fun getItemCount() = items.size

    /**
     * Matched by identity, so only this adapter's own loadingItem instance becomes the progress
     * row.
     */
    override fun getItemViewType(position: Int) = if (items[position] === loadingItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> =
        if (viewType == 1) object : BaseViewHolder<Any>(ProgressBar(parent.context)) {
            override fun bind(item: Any) {}
        } else AddressRowHolder(parent) { (fragment.presenter as MyAddressesPresenter).selectAddress(it) }

    override fun onBindViewHolder(holder: BaseViewHolder<Any>, position: Int) = holder.bind(items[position])
}
