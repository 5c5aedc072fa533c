/*
 * Delivery scheduling screen. setupViews titles the toolbar, lays out dates horizontally and hours
 * vertically, then fetches the store's schedule. Each date becomes a selectable row, and choosing
 * a date rebuilds the hour list from that date's hours and replaces the hour adapter. Continue
 * reads the first selected date and the first selected hour from the dates and hours fields. It
 * then opens PaymentMethodsFragment in a host activity with item_id, date and hour.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.databinding.SchedulerDateViewHolderBinding
import com.ellenia.direto.databinding.SchedulerHourViewHolderBinding
import com.ellenia.direto.holders.BaseViewHolder
import com.ellenia.direto.holders.SchedulerDateViewHolder
import com.ellenia.direto.holders.SchedulerHourViewHolder
import com.ellenia.direto.holders.viewmodel.SchedulerDateViewModel
import com.ellenia.direto.holders.viewmodel.SchedulerHourViewModel
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.utils.AppSettings

/** Delivery scheduler: the store's dates, the chosen date's hours, then payment for the order. */
class SchedulerFragment : BasePresenterFragment() {
    /**
     * These are the same lists the adapters hold, so Continue sees the selection flags that taps
     * set.
     */
    private var dates = emptyList<SchedulerDateViewModel>()
    /**
     * A new date choice replaces this with fresh, unselected models, so an hour picked under
     * another date is dropped.
     */
    private var hours = emptyList<SchedulerHourViewModel>()

    override fun createPresenter() = BasePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_scheduler, container, false)

    override fun setupViews() {
        val view = requireView()
        view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.scheduler_title)
        val datesView = view.findViewById<RecyclerView>(R.id.datesRecyclerView)
        val hoursView = view.findViewById<RecyclerView>(R.id.hoursRecyclerView)
        datesView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        hoursView.layoutManager = LinearLayoutManager(context)
        view.findViewById<View>(R.id.continueButton).setOnClickListener {
            val date = dates.firstOrNull { it.selected.value == true }
            val hour = hours.firstOrNull { it.selected.value == true }
            // Until the schedule loads and both a date and an hour are tapped, Continue stops
            // here; the toast reuses the title string.
            if (date == null || hour == null) {
                Toast.makeText(context, R.string.scheduler_title, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // getLong gives 0 when item_id is absent; requireArguments throws if there is no
            // bundle at all.
            startActivity(IntentsFactory.hostIntent(requireContext(), PaymentMethodsFragment::class.java,
                bundleOf("item_id" to requireArguments().getLong("item_id"), "date" to date.text, "hour" to hour.text)))
        }
        with(presenter!!) {
            Api.get().schedule(AppSettings.instance.storeId).call { list ->
                dates = list.map { SchedulerDateViewModel(it) }
                datesView.adapter = SelectionAdapter(dates, { it.selected }, {
                    SchedulerDateViewHolder(SchedulerDateViewHolderBinding.inflate(LayoutInflater.from(it.context), it, false))
                }) { date ->
                    hours = date.date.hours.map { SchedulerHourViewModel(it) }
                    // The hour adapter's onSelected does nothing; the choice lives only in each
                    // model's selected flag.
                    hoursView.adapter = SelectionAdapter(hours, { it.selected }, {
                        SchedulerHourViewHolder(SchedulerHourViewHolderBinding.inflate(LayoutInflater.from(it.context), it, false))
                    }) {}
                }
            }
        }
    }

    /** Tapping a row selects it and unselects the others. */
    class SelectionAdapter<T>(
        private val items: List<T>,
        private val selected: (T) -> MutableLiveData<Boolean>,
        private val create: (ViewGroup) -> BaseViewHolder<T?>,
        private val onSelected: (T) -> Unit
    ) : RecyclerView.Adapter<BaseViewHolder<T?>>() {
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = create(parent)
        /**
         * The listener is replaced on each bind, so a recycled holder selects the item at its
         * current position.
         */
        override fun onBindViewHolder(holder: BaseViewHolder<T?>, position: Int) {
            val item = items[position]
            holder.bind(item)
            holder.itemView.setOnClickListener {
                // Sets true for the tapped item and false for every other, compared with ==; equal
                // duplicates would all become selected.
                items.forEach { selected(it).value = it == item }
                onSelected(item)
            }
        }
    }
}
