/*
 * Fills a saved-card row with the brand image loaded through Glide, the last digits, the brand
 * name, and holder, expiry and billing address shown as a gray label followed by a dark value. A
 * remove link runs the item's action. Tapping the row only flips expanded and rotates the arrow
 * 180 degrees; nothing here shows or hides other views with it. The arrow appears only when the
 * app setting allows expandable cards.
 */
package com.ellenia.direto.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.ProfileAdapter
import com.ellenia.direto.extensions.setVisibleIf
import com.ellenia.direto.extensions.withColor
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.ImageUrlHandler
import com.jakewharton.rxbinding.view.clicks

class UserCardsViewHolder(view: View) : BaseViewHolder<ProfileAdapter.ProfileItems>(view) {

    var expanded = false

    override fun bind(item: ProfileAdapter.ProfileItems) {
        // Clears any colour filter a previous card left on this recycled image view.
        itemView.findViewById<ImageView>(R.id.icon).colorFilter = null
        // The brand image URL goes through ImageUrlHandler before loading and fades in with a
        // cross-fade.
        Glide.with(itemView.context)
                .load(ImageUrlHandler.resolveUrl(item.profileCard?.card?.brandImageUrl))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(itemView.findViewById<ImageView>(R.id.icon))

        itemView.findViewById<Group>(R.id.cardInfo).visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE

        // A missing last-digits value shows the placeholder "xxxx".
        itemView.findViewById<TextView>(R.id.cardNumber).text = itemView.context.getString(R.string.card_final_number,
                item.profileCard?.card?.lastDigits ?: "xxxx")
        // capitalize uppercases only the first character, so "visa" becomes "Visa"; a missing
        // brand shows an empty string.
        itemView.findViewById<TextView>(R.id.cardBrand).text = item.profileCard?.card?.brand?.capitalize() ?: ""
        // The year is cut to two digits, so 2027 gives 27; a missing year gives 0.
        val dueDate = itemView.context.getString(R.string.x_slash_y,
                item.profileCard?.card?.expirationMonth,
                (item.profileCard?.card?.expirationYear ?: 0) % 100)
        // A missing or empty address shows the not_defined string.
        val billingAddress =
                if (item.profileCard?.card?.billingAddress?.fullAddress.isNullOrEmpty())
                    itemView.context.getString(R.string.not_defined)
                else item.profileCard?.card?.billingAddress?.fullAddress
        setLabeledText(itemView.context.getString(R.string.holder), item.profileCard?.card?.holderName,
                itemView.findViewById(R.id.holder))
        setLabeledText(itemView.context.getString(R.string.expiry_date), dueDate,
                itemView.findViewById(R.id.expiryDate))
        setLabeledText(itemView.context.getString(R.string.billing_address), billingAddress,
                itemView.findViewById(R.id.billingAddress))

        itemView.findViewById<ImageView>(R.id.expandButton).setVisibleIf(AppSettings.instance.cardsExpandable)
        // A recycled holder starts collapsed for its new card.
        expanded = false
        itemView.findViewById<ImageView>(R.id.expandButton).rotation = 0f

        itemView.setOnClickListener {
            expanded = !expanded
            itemView.findViewById<ImageView>(R.id.expandButton).rotation = if (expanded) 180f else 0f
        }
        itemView.findViewById<TextView>(R.id.removeCard).clicks().subscribe { item.action?.invoke() }
    }

    /**
     * The label is coloured light gray over its full length, and the value is appended in dark
     * gray; a null value appends nothing, leaving just the label.
     */
    fun setLabeledText(label: String, value: String?, view: TextView) {
        view.text = label.withColor(itemView.resources.getColor(R.color.text_light_gray), 0, label.length)
        view.append(value?.withColor(itemView.resources.getColor(R.color.dark_gray), 0, value.length) ?: "")
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
