/*
 * Shows one date cell through data binding and re-applies pending bindings whenever the item's
 * selected LiveData changes, observed with the activity as owner. The cell background's gray
 * stroke is set once at construction, not on each bind.
 */
package com.ellenia.direto.holders

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ellenia.brasaBurger.R
import com.ellenia.direto.databinding.SchedulerDateViewHolderBinding
import com.ellenia.direto.extensions.findActivity
import com.ellenia.direto.holders.viewmodel.SchedulerDateViewModel

class SchedulerDateViewHolder(val binding: SchedulerDateViewHolderBinding) :
    BaseViewHolder<SchedulerDateViewModel?>(binding.root) {

    /**
     * executePendingBindings applies the changes immediately instead of on the next frame, so the
     * selection shows at once.
     */
    private val refresh = Observer<Boolean> { binding.executePendingBindings() }

    init {
        // The cell background must be a GradientDrawable or this cast throws; the stroke is 5 px
        // wide.
        itemView.findViewById<ImageView>(R.id.scheduleCell).background =
            (itemView.findViewById<ImageView>(R.id.scheduleCell).background as GradientDrawable).apply {
                setStroke(5, ContextCompat.getColor(itemView.context, R.color.clearGray))
            }
    }

    override fun bind(item: SchedulerDateViewModel?) {
        // One observer per holder, taken off the item it showed before, so rebinding adds none.
        binding.vm?.selected?.removeObserver(refresh)
        binding.vm = item

        // With no activity, no observer is added and selection changes reach the cell only on the
        // next bind.
        itemView.findActivity()?.let { activity ->
            item?.selected?.observe(activity, refresh)
        }
    }

    companion object
}
