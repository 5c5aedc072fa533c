/*
 * Shows the user's saved addresses in a list, or a login prompt, and passes a chosen address up to
 * a parent held by a weak reference. MyAddressesPresenter loads the addresses on setup and on
 * every resume. The results reach the screen through showAddresses, showLoading, hideLoading and
 * showMessage, which edit the adapter's mixed list of a header, address rows and a loading row.
 * The current step and the loading flag are saved as Icepick state, and setupViews replays them
 * after the fragment is recreated.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.HomeActivity
import com.ellenia.direto.adapters.MyAddressAdapter
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.extensions.applyStyle
import com.ellenia.direto.interfaces.AddressInterface
import com.ellenia.direto.interfaces.AddressParentInterface
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store
import com.ellenia.direto.presenters.MyAddressesPresenter
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.Constants
import com.google.android.material.snackbar.Snackbar
import icepick.State
import kotlinx.android.synthetic.main.fragment_my_addresses.*
import java.lang.ref.WeakReference
import rx.Observable

class MyAddressesFragment : BasePresenterFragment(), AddressInterface {
    /**
     * Weak, so this fragment does not keep its parent alive; once the parent is gone, selections
     * are dropped.
     */
    private var parentReference: WeakReference<AddressParentInterface>? = null
    companion object {
        /**
         * Start position for the range notifications in showAddresses, because the list is always
         * rebuilt from its top.
         */
        const val INITIAL_INDEX = 0
    }
    /**
     * NOT_LOGGED is the default, so a new fragment shows the login prompt until showAddresses
     * switches to ADDRESSES_LIST.
     */
    enum class CurrentStep {
        NOT_LOGGED, ADDRESSES_LIST
    }

    @JvmField
    @State
    var mStep: CurrentStep = CurrentStep.NOT_LOGGED
    @JvmField
    @State
    var mIsLoadingVisible: Boolean = false
    private var adapter: MyAddressAdapter? = null
    /**
     * Filled from the "from" argument; an empty value means analytics events are sent without a
     * source.
     */
    private var fromSource = ""

    /**
     * Does nothing when no parent was set or the parent has been collected.
     */
    fun onAddressSelected(address: Address, announcements: List<Store>?) {
        parentReference?.get()?.onAddressSelected(address, announcements)
    }

    override fun setParent(parent: AddressParentInterface?) {
        // A null parent still creates a reference, and its get() returns null, so later selections
        // are ignored.
        parentReference = WeakReference<AddressParentInterface>(parent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fromSource = (arguments ?: Bundle()).getString("from", "")
        return inflater.inflate(R.layout.fragment_my_addresses, container, false)
    }

    override fun setupViews() {
        // Created before the loading state is replayed and before showAddresses can run, since
        // both dereference the adapter with !!.
        adapter = MyAddressAdapter(this)

        my_addresses_recyclerView.layoutManager = LinearLayoutManager(appCompatActivity, LinearLayoutManager.VERTICAL, false)
        my_addresses_recyclerView.adapter = adapter

        // Hidden first; only the NOT_LOGGED branch below shows it again.
        not_logged_container.visibility = View.GONE

        (presenter as MyAddressesPresenter).loadAddresses()

        // Replays the saved flag; showLoading adds at most one loading row.
        if (mIsLoadingVisible) {
            showLoading()
        } else {
            hideLoading()
        }

        // ADDRESSES_LIST redraws at once from the presenter's last response rather than waiting
        // for loadAddresses; a null anywhere in that chain gives an empty list, which shows the
        // empty view.
        when (mStep) {
            CurrentStep.NOT_LOGGED -> {
                mStep = CurrentStep.NOT_LOGGED
                not_logged_container.visibility = View.VISIBLE
            }

            CurrentStep.ADDRESSES_LIST -> showAddresses(
                (presenter as MyAddressesPresenter).retrieveAddresses?.data?.addresses ?: emptyList()
            )
        }

        login_button.applyStyle(AppSettings.instance.buttonColor)

        login_button.setOnClickListener {
            trackAddressEvent(Constants.TrackingEvents.LOGIN_CLICK)
            (activity as HomeActivity).openLoginActivity()
        }
    }

    /**
     * Reloads every time the fragment returns to the foreground, in addition to the load in
     * setupViews.
     */
    override fun onResume() {
        super.onResume()
        (presenter as MyAddressesPresenter).loadAddresses()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun createPresenter(): BasePresenter = MyAddressesPresenter()

    fun showAddresses(addresses: List<Address>?) {
        mStep = CurrentStep.ADDRESSES_LIST
        not_logged_container.visibility = View.GONE
        if (addresses!!.isEmpty()) {
            empty_view_text.text = resources.getString(R.string.no_registered_addresses)
            // Rows from an earlier list go, so only the empty view shows.
            adapter!!.items.clear()
            adapter!!.notifyDataSetChanged()
            // Example: with 3 rows showing and an empty result, all 3 rows go and only the "no
            // registered addresses" view shows.
            my_addresses_empty_view.visibility = View.VISIBLE
        } else {
            my_addresses_empty_view.visibility = View.GONE

            // Old rows are cleared and reported as removed, then the header and the addresses are
            // reported as inserted. Example: 4 old rows and 2 addresses give remove(0, 4), then
            // insert(0, 3). The clear also drops any loading row.
            val adapter = this.adapter!!
            val list = adapter.items
            val oldSize = list.size
            list.clear()
            adapter.notifyItemRangeRemoved(INITIAL_INDEX, oldSize)

            list.add(adapter.headerItem)

            // map<Any> widens each Address so that it fits the adapter's mixed item list.
            // toBlocking runs this on the calling thread, and firstOrDefault supplies an empty
            // list if nothing is emitted.
            list.addAll(
                Observable.from(addresses)
                    .map<Any> { it }
                    .toList()
                    .toBlocking()
                    .firstOrDefault(ArrayList())
            )

            adapter.notifyItemRangeInserted(INITIAL_INDEX, addresses.size + 1)
        }
    }

    /**
     * A null message shows an empty snackbar.
     */
    override fun showMessage(msg: String?) {
        Snackbar.make(my_addresses_container, msg.orEmpty(), Snackbar.LENGTH_LONG).show()
    }

    override fun showLoading() {
        mIsLoadingVisible = true
        val adapter = this.adapter!!
        // The loading row is appended at the end, and this guard keeps it to one, so its index is
        // the last position.
        if (adapter.loadingItem in adapter.items) return
        adapter.items.add(adapter.loadingItem)
        val pos = adapter.items.indexOf(adapter.loadingItem)
        adapter.notifyItemInserted(pos)
    }

    override fun hideLoading() {
        mIsLoadingVisible = false
        val adapter = this.adapter!!
        // indexOf gives -1 when no loading row is present, so repeated calls change nothing.
        val pos = adapter.items.indexOf(adapter.loadingItem)
        if (pos >= 0) {
            adapter.items.remove(adapter.loadingItem)
            adapter.notifyItemRemoved (pos)
        }
    }

    /**
     * Every event goes under the "address" category; the "from" parameter is added only when a
     * source was passed in.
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

}
