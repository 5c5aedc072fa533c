/*
 * Binding for a schedule date cell: each rebind writes the view model's text and colours the cell
 * by its selected LiveData. bindCell is shared with the hour cell binding.
 */
package com.ellenia.direto.databinding

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import com.ellenia.brasaBurger.R
import com.ellenia.direto.holders.viewmodel.SchedulerDateViewModel

class SchedulerDateViewHolderBinding(component: DataBindingComponent?, root: View) : BaseBinding<SchedulerDateViewModel>(component, root) {
    /**
     * With a null vm, the text is cleared and the cell is painted white.
     */
    override fun executeBindings() = bindCell(root, vm?.text, vm?.selected)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SchedulerDateViewHolderBinding =
            DataBindingUtil.inflate(inflater, R.layout.scheduler_date_view_holder, parent, attach)

        /** The schedule cell shows its text, filled with the selection colour while selected. */
        fun bindCell(root: View, text: String?, selected: LiveData<Boolean>?) {
            root.findViewById<TextView>(R.id.scheduleText).text = text
            // Only a selected value of true picks the selection colour; false, an unset LiveData
            // or a null one give white. mutate() gives this cell its own background drawable, so
            // colouring it leaves other cells that share the background untouched.
            val color = if (selected?.value == true) R.color.selected else R.color.white
            (root.findViewById<ImageView>(R.id.scheduleCell).background.mutate() as GradientDrawable).setColor(ContextCompat.getColor(root.context, color))
        }
    }
}
