/*
 * Shows one profile menu row with the item's title, its own text colour or a default dark gray,
 * and a click that runs the item's action.
 */
package com.ellenia.direto.holders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.ProfileAdapter
import com.ellenia.direto.extensions.findActivity
import com.jakewharton.rxbinding.view.clicks

class ProfileMoreViewHolder(view: View) : BaseViewHolder<ProfileAdapter.ProfileItems?>(view) {

    override fun bind(item: ProfileAdapter.ProfileItems?) {
        (itemView.findActivity() ?: return).let {
            itemView.findViewById<TextView>(R.id.action_name).text = item?.title
            itemView.findViewById<TextView>(R.id.action_name)
                .setTextColor(item?.textColor ?: ContextCompat.getColor(it, R.color.text_dark_gray))
            itemView.clicks().subscribe { item?.action?.invoke() }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
