/*
 * Binding for a schedule hour cell, drawn exactly like a date cell by
 * SchedulerDateViewHolderBinding.bindCell from the hour view model's text and selected state.
 */
package com.ellenia.direto.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.ellenia.brasaBurger.R
import com.ellenia.direto.holders.viewmodel.SchedulerHourViewModel

class SchedulerHourViewHolderBinding(component: DataBindingComponent?, root: View) : BaseBinding<SchedulerHourViewModel>(component, root) {
    /**
     * A change to bindCell's look changes date and hour cells alike.
     */
    override fun executeBindings() = SchedulerDateViewHolderBinding.bindCell(root, vm?.text, vm?.selected)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SchedulerHourViewHolderBinding =
            DataBindingUtil.inflate(inflater, R.layout.scheduler_hour_view_holder, parent, attach)
    }
}
