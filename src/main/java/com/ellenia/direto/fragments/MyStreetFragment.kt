/*
 * Runs a street lookup over three screens: the typed street goes to
 * MyStreetPresenter.searchStreet, matching addresses fill the AutoCompleteAdapter list, and a
 * chosen address opens AddressSecondStepFragment as a child fragment. mStep records which screen
 * is showing, and setupViews reads it to rebuild that screen, while the other @State fields keep
 * the chosen address and the loading flag. showLoading and hideLoading lock and unlock the street
 * input while a search runs. A confirmed address is passed up to the parent set by setParent,
 * which is held weakly. Views are reached through findCachedViewById, whose cache is emptied when
 * the view is destroyed.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.AutoCompleteAdapter
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.interfaces.AddressInterface
import com.ellenia.direto.interfaces.AddressParentInterface
import com.ellenia.direto.interfaces.AddressSecondStepParent
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store
import com.ellenia.direto.presenters.MyStreetPresenter
import com.ellenia.direto.widgets.DeliveryTextView
import com.ellenia.direto.widgets.RoundCornersButton
import com.ellenia.direto.utils.AppSettings
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import icepick.State
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

class MyStreetFragment : BasePresenterFragment(), AddressSecondStepParent, AddressInterface {

    /**
     * Address for the second step; showSecondStep sets it, and setupViews reuses it when mStep is
     * SECOND, using a new Address when it is null.
     */
    @State @JvmField var mAddress: Address? = null
    /**
     * Current screen, kept as Icepick state so setupViews can return to the same step after the
     * fragment is recreated.
     */
    @State @JvmField var mStep: CurrentStep = CurrentStep.FIRST
    @State @JvmField var mIsLoadingVisible: Boolean = false

    var adapter: AutoCompleteAdapter? = null
    /**
     * Held weakly so this fragment does not keep its parent alive; once the referent is gone,
     * onAddressConfirmed does nothing.
     */
    var parentRef: WeakReference<AddressParentInterface>? = null
    /**
     * Value of the "from" argument, read in onCreateView; when it is non-empty, trackEvent adds it
     * to each event as the "from" property.
     */
    var source: String = ""

    companion object {
        const val DEFAULT_STEP_INDEX = 0
    }

    override fun setupViews() {
        (findCachedViewById(R.id.first_step_container) as NestedScrollView).visibility = View.VISIBLE
        (findCachedViewById(R.id.address_list_container) as LinearLayout).visibility = View.GONE

        // Restores the loading overlay from the saved flag, because showLoading may have run
        // before the view was recreated.
        if (mIsLoadingVisible) {
            (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.GONE
        }
        // A new adapter is made on each setupViews call, so the list stays empty until
        // showAddressList fills it.
        adapter = AutoCompleteAdapter(this)
        (findCachedViewById(R.id.storeRecyclerView) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(appCompatActivity)
        }
        (findCachedViewById(R.id.storeRecyclerView) as RecyclerView).apply {
            adapter = this@MyStreetFragment.adapter
        }

        // Branches on ordinal, so the numbers follow the declaration order of CurrentStep: 0 is
        // FIRST, 1 is LOCATION_LIST and 2 is SECOND. Reordering the enum changes which branch
        // runs.
        when (mStep.ordinal) {
            0 -> { //first step
                mStep = CurrentStep.FIRST
                (findCachedViewById(R.id.first_step_container) as NestedScrollView).visibility = View.VISIBLE
            }
            1 -> {
                // Rebuilds the list from the presenter's last results, using an empty list and
                // empty typed text when the presenter has none.
                val presenter = presenter as MyStreetPresenter
                showAddressList(
                        presenter.addresses ?: arrayListOf(),
                        presenter.typedStreet ?: ""
                )
            }
            2 -> {
                showSecondStep(mAddress?: Address())
            }
        }

        // Observed with viewLifecycleOwner so the observer stops with this view; the hint becomes
        // null when the config or its configs are missing.
        AppSettings.instance.configResponseLivedata.observe(viewLifecycleOwner, Observer {
            (findCachedViewById(R.id.address) as TextInputEditText).hint = it?.configs?.address_hint
        })

        (findCachedViewById(R.id.address_button) as RoundCornersButton).apply {
            setOnClickListener { submitStreet() }
        }

        (findCachedViewById(R.id.change_street_button_first_step) as AppCompatButton).apply {
            setOnClickListener { removeSecondStep() }
        }

        (findCachedViewById(R.id.address) as TextInputEditText).apply {
            // Only the Done action submits and reports the action handled; other actions return
            // false so the keyboard keeps its default handling.
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        submitStreet()
                        true
                    }
                    else -> false
                }
            }
        }
    }

    override fun createPresenter(): BasePresenter = MyStreetPresenter()

    fun hideFirstStep() {
        (findCachedViewById(R.id.first_step_container) as NestedScrollView).visibility = View.GONE
    }

    fun removeSecondStep() {
        // Does nothing when no child fragment sits in the second-step container.
        childFragmentManager.findFragmentById(R.id.second_step_container)?.let { frag ->
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(frag)
            transaction.commit()
        }
    }

    fun submitStreet() {
        // Logged before the search starts, so the event is recorded whatever the search returns.
        trackEvent("submit_street")
        val presenter = presenter as MyStreetPresenter
        presenter.searchStreet((findCachedViewById(R.id.address) as TextInputEditText).text.toString())
    }

    fun trackEvent(event: String) {
        // Example: with source "checkout" this sends trackEvent("address", "submit_street",
        // {"from": "checkout"}); an empty source sends the event without properties.
        if (source.isNotEmpty())
            analytics.trackEvent("address", event, mapOf("from" to source))
        else
            analytics.trackEvent("address", event)
    }

    fun showAddressList(addressList: List<Address>, userAddress: String) {
        mStep = CurrentStep.LOCATION_LIST

        (findCachedViewById(R.id.typed_street_first_step) as DeliveryTextView).apply {
            text = userAddress
        }

        // The adapter is created in setupViews, so this must not run before it.
        adapter!!.apply {
            // Replaces all rows in two notified ranges: with 3 old and 5 new addresses it notifies
            // remove(0, 3), then insert(0, 5). The size is read before clear because clear empties
            // items.
            val size = items.size
            items.clear()
            notifyItemRangeRemoved(0, size)
            items.addAll(addressList)
            notifyItemRangeInserted(0, addressList.size)
        }

        (findCachedViewById(R.id.first_step_container) as NestedScrollView).visibility = View.GONE
        (findCachedViewById(R.id.address_list_container) as LinearLayout).visibility = View.VISIBLE
    }

    fun showSecondStep(address: Address) {
        mStep = CurrentStep.SECOND
        mAddress = address
        (findCachedViewById(R.id.first_step_container) as NestedScrollView).visibility = View.GONE
        // Adds the child only when the container holds none, so repeated calls, or a child already
        // restored by childFragmentManager, do not stack a second copy.
        childFragmentManager.findFragmentById(R.id.second_step_container) ?: run {
            // Passes this fragment's own arguments through, or an empty Bundle when it has none.
            val frag = AddressSecondStepFragment.newInstance(appCompatActivity,
                    mAddress ?: Address(), false, arguments ?: Bundle()
            )
                    as AddressSecondStepFragment
            childFragmentManager.beginTransaction()
                    .add(R.id.second_step_container, frag)
                    .commit()
        }
    }

    override fun onAddressConfirmed(address: Address, stores: List<Store>) {
        // Forwards the address and stores unchanged, but only while the parent is still
        // referenced.
        parentRef?.get()?.onAddressConfirmed(address, stores)
    }

    override fun setParent(parent: AddressParentInterface?) {
        parentRef = WeakReference(parent)
    }

    /**
     * Leaves the second step and shows the list again, built from the presenter's last search
     * results and typed street.
     */
    override fun returnToList() {
        hideFirstStep()
        removeSecondStep()
        val presenter = presenter as MyStreetPresenter
        val list = presenter.addresses?: arrayListOf()
        showAddressList(list, presenter.typedStreet?: "")
    }

    override fun hideLoading() {
        // Clears the flag so a later setupViews does not show the overlay again.
        mIsLoadingVisible = false
        (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.GONE
        (findCachedViewById(R.id.address) as TextInputEditText).apply {
            this.isEnabled = true
        }
        (findCachedViewById(R.id.address_button) as RoundCornersButton).apply {
            this.isEnabled = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val bundle = arguments?: Bundle()
        // Uses an empty default, so source is never null even without a "from" argument.
        source = bundle.getString("from", "")
        return inflater.inflate(R.layout.fragment_my_street, container, false)
    }

    /**
     * Screens of the flow; setupViews matches on ordinal, so the order of these constants matters.
     */
    enum class CurrentStep {
        FIRST,
        LOCATION_LIST,
        SECOND
    }

    override fun showLoading() {
        // Disables the street input and button so the street cannot be edited or submitted while
        // loading; the flag lets setupViews restore this state.
        mIsLoadingVisible = true
        (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.VISIBLE
        (findCachedViewById(R.id.address) as TextInputEditText).apply {
            this.isEnabled = false
        }
        (findCachedViewById(R.id.address_button) as RoundCornersButton).apply {
            this.isEnabled = false
        }
    }

    override fun showError(errorMessage: String?) {
        // A null message shows an empty Snackbar.
        Snackbar.make(
                findCachedViewById(R.id.my_street_container) as LinearLayout, errorMessage?: "", Snackbar.LENGTH_LONG
        ).show()
    }


    /**
     * Cleared after the view is destroyed so findCachedViewById never returns views from an old
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Maps resource ids to views already found in the current view hierarchy.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Keeps each view once it is found; a miss is not cached, so the next call searches again, and
     * the result is null while the fragment has no view.
     */
    open fun findCachedViewById(resId: Int): View? {
        var cachedView: View? = viewCache[resId]
        if (cachedView == null) {
            cachedView = view?.findViewById(resId)
            if (cachedView != null) {
                viewCache[resId] = cachedView
            }
        }
        return cachedView
    }

    override fun clearViews() {
        // Empties the cache so the next lookups search the view again.
        viewCache.clear()
    }
}
