/*
 * Collects an address in two steps: a zip code form, then an AddressSecondStepFragment added as a
 * child into second_step_container. The step, the address, the loading state and the complete-form
 * flag are saved with Icepick, so setupViews can rebuild the same screen after recreation.
 * Submitting a zip tracks an analytics event and passes the typed text to ZipCodePresenter.
 * Loading, error and store results come back through the overridden interface methods, and found
 * stores are forwarded to the parent. Views are looked up through mViewCache, which is emptied
 * when the view is destroyed.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer

import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.interfaces.AddressInterface
import com.ellenia.direto.interfaces.AddressParentInterface
import com.ellenia.direto.interfaces.AddressSecondStepParent
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store
import com.ellenia.direto.presenters.ZipCodePresenter
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.widgets.CepInput
import com.ellenia.direto.widgets.RoundCornersButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import icepick.State

import java.lang.ref.WeakReference

class ZipCodeFragment : BasePresenterFragment(), AddressSecondStepParent, AddressInterface {

    /**
     * Held weakly, so this fragment does not keep its parent alive; it stays null until setParent
     * is called.
     */
    @JvmField var mParentInterface: WeakReference<AddressParentInterface>? = null

    /**
     * The current step the fragment is in.
     *
     * Useful to restore the correct view when the fragment is recreated.
     */
    @State @JvmField var mStep = CurrentStep.FIRST

    /**
     * The current address that the shopper is inputting.
     *
     * Useful to restore the same address when the fragment is recreated.
     */
    @State @JvmField var mAddress: Address? = null

    /**
     * If the loading view is visible or not.
     */
    @State @JvmField var mIsLoadingVisible = false

    /**
     * If the complete address form should be shown.
     */
    @State @JvmField var mShowCompleteForm = false

    /**
     * The from field inside fragment arguments.
     *
     * Useful to know where this fragment has been opened.
     */
    @JvmField var mFrom: String = ""

    /**
     * Cache to avoid doing findViewById multiple times.
     */
    @JvmField val mViewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Rebuilds the UI from the saved fields. In the second step, a missing address falls back to
     * an empty Address.
     */
    override fun setupViews() {
        // Show appropriate step
        when (mStep) {
            CurrentStep.FIRST -> showFirstStep()
            CurrentStep.SECOND -> showSecondStep(mAddress ?: Address(), mShowCompleteForm)
        }

        // If loading is visible, show it
        if (mIsLoadingVisible) (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.VISIBLE
        else (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.GONE

        // Register zip button listener
        (findCachedViewById(R.id.zip_button) as RoundCornersButton).setOnClickListener { submitZip() }

        // Follows the store flag for the view's lifetime: the pin drawable is shown when the flag
        // is false, the home icon when it is true.
        AppSettings.instance.isStore.observe(viewLifecycleOwner, Observer { isStore ->
            if (!isStore) {
                (findCachedViewById(R.id.zip_icon) as ImageView).setImageResource(AppSettings.instance.getPinDrawable())
            } else {
                (findCachedViewById(R.id.zip_icon) as ImageView).setImageResource(R.drawable.ic_home_not_selected)
            }
        })

        (findCachedViewById(R.id.dunno_zip_button) as AppCompatButton).setOnClickListener {
            // Skips zip lookup and jumps to the second step with an empty address, always showing
            // the complete form.
            showSecondStep(Address(), true)
        }
        // Register zip edit listener
        (findCachedViewById(R.id.zip) as CepInput).setOnEditorActionListener { _ , actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Consumes only the Done action; returning false for other actions leaves them to
                // the default handling.
                submitZip()
                true
            } else false
        }

    }

    /**
     * A missing arguments bundle or "from" key leaves mFrom empty, which makes trackEvent omit the
     * "from" parameter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Save 'from' argument
        mFrom = (arguments ?: Bundle()).getString("from", "")
        return inflater.inflate(R.layout.fragment_zip_code, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mViewCache.clear()
    }

    override fun createPresenter(): BasePresenter = ZipCodePresenter()

    override fun setParent(parentInterface: AddressParentInterface?) {
        // A null parent is still wrapped; get() then returns null and forwarded results are
        // dropped.
        mParentInterface = WeakReference(parentInterface)
    }

    override fun showFirstStep() {
        mStep = CurrentStep.FIRST
        (findCachedViewById(R.id.first_step_container) as LinearLayout).visibility = View.VISIBLE
        // Removes any second-step child, so going back leaves only the zip form visible.
        val secondStepFragment = childFragmentManager.findFragmentById(
                R.id.second_step_container)
        if (secondStepFragment != null) {
            val trans = childFragmentManager.beginTransaction()
            trans.remove(secondStepFragment)
            trans.commit()
        }
    }

    fun showSecondStep(address: Address, showCompleteForm: Boolean) {
        mStep = CurrentStep.SECOND
        mShowCompleteForm = showCompleteForm
        mAddress = address
        (findCachedViewById(R.id.first_step_container) as LinearLayout).visibility = View.GONE
        // A child is added only when none exists, which avoids duplicates after recreation
        // restores it. An existing child keeps its own state and does not receive the new address
        // or form flag.
        if (childFragmentManager.findFragmentById(R.id.second_step_container) == null) {
            val fragment = AddressSecondStepFragment.newInstance(
                    appCompatActivity, mAddress ?: Address(), showCompleteForm, arguments ?: Bundle())
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.second_step_container, fragment)
            transaction.commit()
        }
    }

    override fun showLoading() {
        // Saved so setupViews can show the overlay again after recreation. The buttons and zip
        // input are disabled while it is visible, so no second search can start.
        mIsLoadingVisible = true
        (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.VISIBLE
        (findCachedViewById(R.id.zip_button) as RoundCornersButton).isEnabled = false
        (findCachedViewById(R.id.dunno_zip_button) as AppCompatButton).isEnabled = false

        (findCachedViewById(R.id.zip) as CepInput).isEnabled = false
    }

    /**
     * Reverses showLoading: it clears the saved flag, hides the overlay and re-enables input.
     */
    override fun hideLoading() {
        mIsLoadingVisible = false
        (findCachedViewById(R.id.loading) as LinearLayout).visibility = View.GONE
        (findCachedViewById(R.id.zip_button) as RoundCornersButton).isEnabled = true
        (findCachedViewById(R.id.dunno_zip_button) as AppCompatButton).isEnabled = true
        (findCachedViewById(R.id.zip) as CepInput).isEnabled = true
    }

    override fun showError(error: String?) {
        // A null error shows a snackbar with empty text.
        Snackbar.make(findCachedViewById(R.id.container) as NestedScrollView, error ?: "", Snackbar.LENGTH_LONG).show()
    }

    /**
     * Passing null clears the error shown under the zip field.
     */
    fun showZipError(error: String?) {
        (findCachedViewById(R.id.zip_wrapper) as TextInputLayout).error = error
    }

    override fun onStoresFound(address: Address?, stores: List<Store>?) {
        // Forwards the results unchanged; nothing happens if the parent was never set or has been
        // collected.
        mParentInterface?.get()?.onStoresFound(address, stores)
    }

    /**
     * Sends the typed zip code to the presenter.
     */
    fun submitZip() {
        // The event is tracked before the search. The cast holds because createPresenter returns a
        // ZipCodePresenter, and the raw field text is sent without checks here.
        trackEvent("submit_zip")
        (presenter as ZipCodePresenter).searchZip((findCachedViewById(R.id.zip) as CepInput).text.toString())
    }

    /**
     * Helper method to track event for this fragment.
     */
    fun trackEvent(action: String) {
        // Adds "from" only when the fragment was opened with one, so events without a source carry
        // no empty value.
        if (mFrom.isNotEmpty()) {
            analytics.trackEvent("address", action, mapOf("from" to mFrom))
        } else {
            analytics.trackEvent("address", action)
        }
    }

    /**
     * Only found views are cached, so a lookup made while there is no view returns null and is
     * retried later.
     */
    fun findCachedViewById(id: Int): View? {
        var view = mViewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view == null) {
                return null
            }
            mViewCache[id] = view
        }
        return view
    }

    override fun clearViews() {
        mViewCache.clear()
    }

    /**
     * Saved in mStep; setupViews switches on it to decide which step to show.
     */
    enum class CurrentStep {
        FIRST,
        SECOND
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
