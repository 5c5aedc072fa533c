/*
 * Each ProfileItems entry is either an action row with a title, a text colour and a click action,
 * or a card entry when profileCard is set. The view type follows that field: 1 for cards and 0
 * otherwise, and each type inflates its own layout and holder.
 */
package com.ellenia.direto.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.holders.BaseViewHolder
import com.ellenia.direto.holders.ProfileMoreViewHolder
import com.ellenia.direto.holders.UserCardsViewHolder
import com.ellenia.direto.model.ProfileCard

/** The signed-in profile: action rows and the user's cards. */
class ProfileAdapter(val items: List<ProfileItems>) : RecyclerView.Adapter<BaseViewHolder<ProfileAdapter.ProfileItems>>() {
    /**
     * All fields are optional, so one class serves both row kinds; an entry counts as a card row
     * as soon as profileCard is non-null, whatever the other fields hold.
     */
    class ProfileItems(val title: String? = null, val textColor: Int? = null, val action: (() -> Unit)? = null,
                       val profileCard: ProfileCard? = null)

    override fun getItemCount() = items.size
    override fun getItemViewType(position: Int) = if (items[position].profileCard != null) 1 else 0

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ProfileItems> {
        val inflater = LayoutInflater.from(parent.context)
        // View type 1 gets the cards layout and holder; any other type gets the action-row layout.
        return if (viewType == 1) UserCardsViewHolder(inflater.inflate(R.layout.user_cards_view_holder, parent, false))
        else ProfileMoreViewHolder(inflater.inflate(R.layout.profile_more_view_holder, parent, false)) as BaseViewHolder<ProfileItems>
    }

    override fun onBindViewHolder(holder: BaseViewHolder<ProfileItems>, position: Int) = holder.bind(items[position])
}
