/*
 * Lets the user pick an address near their location. A nearby lookup runs when fine location
 * permission is granted; otherwise a no-GPS state opens the system location settings.
 * showSecondStep replaces the list with a child AddressSecondStepFragment. The child reports back
 * through backToLocationList or onAddressSelected, and onAddressSelected is passed on to a parent
 * held by a weak reference. The step is kept in MyLocationPresenter, while the chosen address and
 * the loading flag are Icepick state. setupViews uses all three to rebuild the matching screen
 * after recreation.
 */
package com.ellenia.direto.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.NearbyAddressAdapter
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.extensions.applyStyle
import com.ellenia.direto.interfaces.AddressInterface
import com.ellenia.direto.interfaces.AddressParentInterface
import com.ellenia.direto.interfaces.AddressSecondStepParent
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store
import com.ellenia.direto.presenters.MyLocationPresenter
import com.ellenia.direto.presenters.MyLocationPresenter.CurrentStep
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.Constants
import com.google.android.material.snackbar.Snackbar
import icepick.State
import kotlinx.android.synthetic.main.fragment_my_location.*
import java.lang.ref.WeakReference

class MyLocationFragment: BasePresenterFragment(), AddressSecondStepParent, AddressInterface {
    /**
     * Weak, so the parent is not kept alive by this fragment; selections are dropped once it is
     * gone.
     */
    private var parentReference: WeakReference<AddressParentInterface>? = null
    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * The address shown in the second step, saved so that the SECOND branch in setupViews can
     * rebuild the form.
     */
    @JvmField
    @State
    var mAddress: Address? = null
    /**
     * Replayed in setupViews so that the spinner survives recreation.
     */
    @JvmField
    @State
    var mIsLoadingVisible: Boolean = false

    /**
     * Null until setupViews runs; restoreLocationListWith and backToLocationList dereference it
     * with !!.
     */
    var adapter: NearbyAddressAdapter? = null

    private var fromSource = ""

    /**
     * Has no backing field, so every read and write goes to the presenter's step, and the fragment
     * and presenter always agree on it.
     */
    var currentStep: CurrentStep
        get() = (presenter as MyLocationPresenter).step
        set(step) {
            (presenter as MyLocationPresenter).step = step
        }

    /**
     * Called for a selection made in the child second-step fragment; it forwards the selection to
     * this fragment's own parent.
     */
    override fun onAddressSelected(address: Address?, announcements: List<Store>?) {
        parentReference?.get()?.onAddressSelected(address, announcements)
    }

    override fun setParent(parent: AddressParentInterface?) {
        parentReference = WeakReference<AddressParentInterface>(parent)
    }

    override fun setupViews() {
        // Checked once here and used only by the FIRST branch below.
        var permission = ContextCompat.checkSelfPermission(appCompatActivity,
            Manifest.permission.ACCESS_FINE_LOCATION)

        // Only toggles the loading view, so it does not depend on the adapter being set up yet.
        if (mIsLoadingVisible) {
            showLoading()
        } else {
            hideLoading()
        }

        my_location_recyclerView.layoutManager = LinearLayoutManager(appCompatActivity, LinearLayoutManager.VERTICAL, false)
        adapter = NearbyAddressAdapter(this)
        my_location_recyclerView.adapter = adapter

        // Set before the step is restored, so the no-GPS state can replace it with its own action.
        empty_view_button.setOnClickListener {
            trackAddressEvent(Constants.TrackingEvents.REFRESH_LOCATIONS)
            refreshLocations()
        }

        // FIRST loads nearby addresses, or shows the no-GPS state when permission is missing.
        // LOCATION_LIST redraws the presenter's cached list. SECOND rebuilds the form from
        // mAddress, or from an empty Address. NO_GPS and any other step leave the views as laid
        // out.
        when (currentStep) {
            CurrentStep.FIRST -> {
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    refreshLocations()
                } else {
                    showNoGpsState()
                }
            }
            CurrentStep.LOCATION_LIST -> restoreLocationListWith(
                (presenter as MyLocationPresenter).retrieveAddresses ?: emptyList()
            )
            CurrentStep.SECOND -> showSecondStep(mAddress ?: Address())
            else -> {}
        }

        // Tied to the view's lifecycle, so the observer ends with the view and the button is
        // restyled whenever the settings change.
        AppSettings.instance.settingsLiveData.observe(viewLifecycleOwner, Observer {
            empty_view_button.applyStyle(AppSettings.instance.buttonColor)
        })

    }

    fun restoreLocationListWith(addresses: List<Address>) {
        currentStep = CurrentStep.LOCATION_LIST
        empty_view_container.visibility = View.GONE
        removeSecondStep()
        my_location_recyclerView.visibility = View.VISIBLE
        // Replaces the whole list with the given addresses.
        adapter!!.setAddresses(addresses)
    }

    fun showRecyclerList() {
        empty_view_container.visibility = View.GONE
        my_location_recyclerView.visibility = View.VISIBLE
    }

    /**
     * Replaces the refresh listener with one that opens the location settings. Its request code 1
     * is the one onActivityResult checks.
     */
    fun showNoGpsState() {
        hideLoading()
        empty_view_container.visibility = View.VISIBLE
        currentStep = CurrentStep.NO_GPS
        empty_view_description.setText(R.string.turn_on_gps_description)
        empty_view_button.setText(R.string.turn_on_gps)
        my_location_recyclerView.visibility = View.GONE
        removeSecondStep()

        empty_view_button.setOnClickListener {
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1)
        }
    }

    /**
     * LOCATION_LIST already has its data and SECOND has the form open, so only the other steps
     * trigger a new lookup.
     */
    fun refreshLocations() {
        showRecyclerList()
        if (currentStep != CurrentStep.LOCATION_LIST && currentStep != CurrentStep.SECOND) {
            (presenter as MyLocationPresenter).loadNearbyAddresses()
        }

    }

    /**
     * The step and the address are stored before the child is added, so a recreation at this point
     * can restore the second step.
     */
    fun showSecondStep(address: Address) {
        currentStep = CurrentStep.SECOND
        mAddress = address
        empty_view_container.visibility = View.GONE
        my_location_recyclerView.visibility = View.GONE

        // A recreated fragment manager restores an existing child itself, so a new one is added
        // only when the container is empty.
        if (childFragmentManager.findFragmentById(R.id.second_step_container) == null) {
            val addressSecondStepFragment = AddressSecondStepFragment.newInstance(
                appCompatActivity, mAddress ?: Address(), false, arguments ?: Bundle())

            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.second_step_container, addressSecondStepFragment)
            // commit only schedules the transaction, so the child is not yet attached when this
            // method returns.
            transaction.commit()
        }
    }

    override fun createPresenter(): BasePresenter = MyLocationPresenter()

    /**
     * Returns null before onCreateView and after the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    /** An empty address opens the second step with the complete form. */
    fun openNewAddressDialog() = showSecondStep(Address())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An empty value means analytics events are sent without a "from" parameter.
        fromSource = (arguments ?: Bundle()).getString("from", "")
        return inflater.inflate(R.layout.fragment_my_location, container, false)
    }

    override fun showMessage(msg: String?) {
        Snackbar.make(my_location_container, msg.orEmpty(), Snackbar.LENGTH_LONG).show()
    }

    override val anchorView: View?
        get() = my_location_container


    /**
     * Only request code 1 is handled; other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Result of the location settings screen opened from the no-GPS state
            1 -> {
                // The settings screen sets no result, so the reload rests on the permission, as in
                // setupViews. Without it the no-GPS state stays.
                if (ContextCompat.checkSelfPermission(appCompatActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showLoading()
                    (presenter as MyLocationPresenter).loadNearbyAddresses()
                } else {
                    showNoGpsState()
                }
            }
        }

    }

    /**
     * A single loading view shown over the screen, unlike the loading row in the address list.
     */
    override fun showLoading() {
        mIsLoadingVisible = true
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        mIsLoadingVisible = false
        loading.visibility = View.GONE
    }

    /**
     * Every event goes under the "address" category; the source is added only when it is not
     * empty.
     */
    fun trackAddressEvent(eventName: String) {
        if (fromSource.isNotEmpty()) {
            analytics.trackEvent("address", eventName,
                mapOf("from" to fromSource))
        } else {
            analytics.trackEvent("address", eventName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //    MARK - Second step
    fun removeSecondStep() {
        // Does nothing when no child is attached, which is why restoreLocationListWith and
        // showNoGpsState can call it without checking.
        val foundFragment = childFragmentManager.findFragmentById(R.id.second_step_container)
        if (foundFragment != null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(foundFragment)
            transaction.commit()
        }
    }

    /**
     * Leaves the second step: the list is redrawn from the presenter's cached addresses before the
     * child is removed, and mAddress keeps its last value.
     */
    override fun backToLocationList() {
        currentStep = CurrentStep.LOCATION_LIST
        empty_view_container.visibility = View.GONE
        my_location_recyclerView.visibility = View.VISIBLE
        adapter!!.setAddresses((presenter as MyLocationPresenter).retrieveAddresses ?: emptyList())
        removeSecondStep()
    }
}
