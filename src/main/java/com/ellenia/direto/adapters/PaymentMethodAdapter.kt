/*
 * Holds PaymentItem rows and Loading markers. Loading rows get a bare ProgressBar, and the others
 * get a PaymentMethodViewHolder built with the fragment and the current discount. Selection lives
 * in the items themselves: setting selected to true on one calls select, which clears every other
 * item and schedules a full redraw.
 */
package com.ellenia.direto.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.holders.BaseViewHolder
import com.ellenia.direto.holders.PaymentMethodViewHolder

/** The store's payment methods, one selected at a time, and a loading row while they load. */
class PaymentMethodAdapter(val fragment: BasePresenterFragment, val recyclerView: RecyclerView) :
    RecyclerView.Adapter<BaseViewHolder<PaymentMethodAdapter.PaymentMethodItem>>() {
    val items = mutableListOf<PaymentMethodItem>()
    /**
     * Read when a holder is created, so a change reaches only holders created afterwards.
     */
    var discount = 0.0

    sealed class PaymentMethodItem {
        object Loading : PaymentMethodItem()

        class PaymentItem(val title: String?, val hasDiscount: Boolean, val type: String?, private val adapter: PaymentMethodAdapter) :
            PaymentMethodItem() {
            var buttonState = 0
            var selected = false
                set(value) {
                    // Only a true value triggers select; setting false changes this item alone.
                    field = value
                    if (value) adapter.select(this)
                }
        }
    }

    fun select(item: PaymentMethodItem.PaymentItem) {
        // Clearing the others goes through the same setter without recursing, because false never
        // calls select.
        items.filterIsInstance<PaymentMethodItem.PaymentItem>().filter { it != item }.forEach { it.selected = false }
        // Posted to the RecyclerView, so the redraw waits until the current layout or bind pass
        // ends instead of notifying during it.
        recyclerView.post { notifyDataSetChanged() }
    }

    fun showLoading() {
        items.add(PaymentMethodItem.Loading)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Removes only the first marker; each showLoading call adds another one, so calls must be
     * paired to leave no progress row behind.
     */
    fun hideLoading() {
        val position = items.indexOf(PaymentMethodItem.Loading)
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun getItemCount() = items.size
    override fun getItemViewType(position: Int) = if (items[position] is PaymentMethodItem.Loading) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PaymentMethodItem> =
        if (viewType == 1) {
            object : BaseViewHolder<PaymentMethodItem>(ProgressBar(parent.context)) {
                override fun bind(item: PaymentMethodItem) {}
            }
        } else {
            PaymentMethodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payment_method_view_holder, parent, false),
                fragment, discount)
        }

    override fun onBindViewHolder(holder: BaseViewHolder<PaymentMethodItem>, position: Int) = holder.bind(items[position])
}
