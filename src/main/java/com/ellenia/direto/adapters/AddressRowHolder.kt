/*
 * Binds either an Address, shown as street, number, neighborhood and city joined by TextHelper
 * with a tap that passes it to onClick, or a string resource id shown as a title.
 */
package com.ellenia.direto.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.helpers.TextHelper
import com.ellenia.direto.holders.BaseViewHolder
import com.ellenia.direto.model.entity.Address

/** An address row (tap selects it) or a title row given as a string resource. */
class AddressRowHolder(parent: ViewGroup, private val onClick: (Address) -> Unit) :
    BaseViewHolder<Any>(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false)) {

    override fun bind(item: Any) {
        val text = itemView.findViewById<TextView>(R.id.address_text)
        if (item is Address) {
            text.text = TextHelper.concat(item.street, item.number, item.neighborhood, item.city)
            itemView.setOnClickListener { onClick(item) }
        } else {
            // Anything that is not an Address must be an Int resource id, or the cast throws; the
            // listener is removed so that a recycled address row stops reacting to taps.
            text.setText(item as Int)
            itemView.setOnClickListener(null)
        }
    }
}
