/*
 * Shows each Item's name, its price in the device locale's currency format, and its image loaded
 * with Glide. Both taps open FragmentHostActivity through IntentsFactory.hostIntent. The image
 * opens PhotoFragment with the item's image as "image_url", and the row opens SchedulerFragment
 * with the item id as "item_id".
 */
package com.ellenia.direto.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.fragments.PhotoFragment
import com.ellenia.direto.fragments.SchedulerFragment
import com.ellenia.direto.holders.BaseViewHolder
import com.ellenia.direto.model.Item
import com.ellenia.direto.utils.ImageUrlHandler
import java.text.NumberFormat

/** Menu items: the image opens the photo viewer, the row starts an order of that item. */
class ItemAdapter(val items: List<Item>) : androidx.recyclerview.widget.RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(items[position])

    class ItemViewHolder(view: View) : BaseViewHolder<Item>(view) {
        override fun bind(item: Item) {
            val context = itemView.context
            itemView.findViewById<TextView>(R.id.itemName).text = item.name
            // Uses the default locale's currency, so a price of 12.5 shows as $12.50 in a US
            // English locale.
            itemView.findViewById<TextView>(R.id.itemPrice).text = NumberFormat.getCurrencyInstance().format(item.price)
            val image = itemView.findViewById<ImageView>(R.id.itemImage)
            // ImageUrlHandler turns the stored image value into a loadable url here; the photo tap
            // passes the stored value, not that url.
            Glide.with(image).load(ImageUrlHandler.toUrl(item.image)).into(image)
            image.setOnClickListener {
                context.startActivity(IntentsFactory.hostIntent(context, PhotoFragment::class.java, bundleOf("image_url" to item.image)))
            }
            // Listeners are set on every bind, replacing those left from the item that a recycled
            // holder showed before.
            itemView.setOnClickListener {
                context.startActivity(IntentsFactory.hostIntent(context, SchedulerFragment::class.java, bundleOf("item_id" to item.id)))
            }
        }
    }
}
