/*
 * Second step of address entry: it shows the address found for a ZIP code and lets the user fill
 * in the number, complement and reference point, plus the street and neighborhood when the full
 * form is needed. On confirmation the edited fields are copied into mAddress and passed to
 * AddressSecondStepPresenter. The presenter answers through showMessage, disableForm and
 * enableForm, which also notify the parent fragment if it implements AddressSecondStepParent.
 * Arguments are read in onCreateView, and Icepick keeps mAddress so that restored edits override
 * the original argument.
 */
package com.ellenia.direto.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView.OnEditorActionListener
import androidx.fragment.app.Fragment
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.base.DefaultSchedulers
import com.ellenia.direto.base.DeliveryApplication
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.extensions.applyThemeColor
import com.ellenia.direto.extensions.showKeyboard
import com.ellenia.direto.helpers.TextHelper
import com.ellenia.direto.interfaces.AddressSecondStepParent
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.presenters.AddressSecondStepPresenter
import com.ellenia.direto.utils.Analytics
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.NoOpsAddressSecondStepParent
import icepick.State
import kotlinx.android.synthetic.main.fragment_address_second_step.*
import rx.Observable
import timber.log.Timber

class AddressSecondStepFragment : BasePresenterFragment() {

    @JvmField
    @State
    var mAddress: Address? = null

    @JvmField
    @State
    var mShowCompleteForm: Boolean = false


    /**
     * Read on every access. When the parent does not implement the interface, a stack trace is
     * logged and a do-nothing parent is returned, so callers never see null.
     */
    val addressParent: AddressSecondStepParent
        get() {
            val parentFragment = parentFragment
            if (parentFragment !is AddressSecondStepParent) {
                Timber.d(Throwable(), "Not instance of AddressSecondStepParent")
                return NoOpsAddressSecondStepParent()
            }
            return parentFragment
        }

    var source: String = ""

    fun saveAddress() {
        // Requires an address from arguments or saved state. Only the five edited fields are
        // replaced; the ZIP code and city carry over from the copy.
        val address = mAddress!!
        mAddress = address.copy(
            neighborhood = neighborhood.text.toString(),
            street = street.text.toString(),
            number = number.text.toString(),
            complement = complement.text.toString(),
            referencePoint = reference_point.text.toString()
        )
        // Only logs; the address is confirmed whether or not Google Play Services is present.
        val googlePlayAvailable = DeliveryApplication.isGooglePlayServicesAvailable()
        if (mShowCompleteForm && !googlePlayAvailable) {
            Timber.wtf(Throwable(), "Not showing Map screen because Google Play Services is not available")
        }

        (presenter as AddressSecondStepPresenter).confirmAddress(mAddress!!, false)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 2 with an "address" extra is confirmed,
        // passing true where the form button passes false.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            val address = data?.getParcelableExtra<Address>("address")
            if (address != null) {
                (presenter as AddressSecondStepPresenter).confirmAddress(address, true)
            }
        }
    }

    fun trackEvent(eventName: String) {
        // The "from" property is sent only when the fragment was opened with a non-empty "from"
        // argument.
        if (source.isNotEmpty()) {
            analytics.trackEvent(
                "address",
                   eventName,
                mapOf("from" to source)
            )
        } else {
            analytics.trackEvent(
                "address",
                eventName
            )
        }

    }

    override fun createPresenter(): BasePresenter = AddressSecondStepPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = arguments ?: Bundle()
        // Restored state takes priority, so edits made before recreation survive.
        // mShowCompleteForm and source are reread from arguments every time.
        if (mAddress == null) {
            mAddress = arguments.getParcelable("address")
        }
        mShowCompleteForm = arguments.getBoolean("show_complete_form")
        source = arguments.getString("from", "")
        return inflater.inflate(R.layout.fragment_address_second_step, container, false)
    }


    override fun setupViews() {
        change_zip_button.setTextColor(AppSettings.instance.primaryColor)

        val address = mAddress
        // Without a street or neighborhood the user has to fill in the whole form
        if (!mShowCompleteForm && (address?.street.isNullOrBlank() ||
                address?.neighborhood.isNullOrBlank())
        ) {
            mShowCompleteForm = true
        }

        // Needs a non-null address; without one, setup fails here.
        typed_zip_code.text = TextHelper.concat(
            address!!.zipCode,
            address.street,
            address.neighborhood,
            address.city
        )
        typed_city.text = address.city
        neighborhood.setText(address.neighborhood)
        street.setText(address.street)
        number.setText(address.number)
        complement.setText(address.complement)
        reference_point.setText(address.referencePoint)
        pin_icon.setColorFilter(AppSettings.instance.primaryColor)

        if (mShowCompleteForm) {
            neighborhood_wrapper.visibility = View.VISIBLE
            street_wrapper.visibility = View.VISIBLE

            typed_street.visibility = View.VISIBLE
            typed_street.text = address.city
            typed_city.visibility = View.GONE
            Observable.just(true).filter { it }.compose(DefaultSchedulers()).subscribe()
            // In the full form, moving forward from the number field goes to the neighborhood
            // field.
            number.nextFocusForwardId = neighborhood.id
            street.requestFocus()
            activity?.showKeyboard(street)
        } else {
            neighborhood_wrapper.visibility = View.GONE
            street_wrapper.visibility = View.GONE
            typed_street.text = address.street
            typed_street.visibility = View.VISIBLE
            typed_city.text = address.city
            typed_city.visibility = View.VISIBLE
            number.requestFocus()
            activity?.showKeyboard(number)
        }
        confirm_address_button.setOnClickListener {
            // The button is disabled before saving so repeated taps cannot confirm twice;
            // enableForm turns it back on.
            it.isEnabled = false
            trackEvent(Analytics.EVENT_CONFIRM)
            saveAddress()
        }
        change_zip_button.setOnClickListener {
            trackEvent(Analytics.EVENT_WRONG_ZIP)
            (presenter as AddressSecondStepPresenter).changeZipCode()
        }
        // The editor action on the last field submits the form unless a confirmation already
        // disabled it (a hardware Enter sends down and up). Returning true consumes the action.
        reference_point.setOnEditorActionListener(OnEditorActionListener { _, _, _ ->
            if (confirm_address_button.isEnabled) saveAddress()
            true
        })

        change_zip_button.setTextColor(AppSettings.instance.primaryColor)
        confirm_address_button.applyThemeColor(AppSettings.instance.primaryColor)
    }

    override fun showMessage(message: String?) {
        addressParent.showMessage(message)
    }

    /**
     * The confirm button is disabled along with the fields, which also stops the editor action
     * from submitting.
     */
    override fun disableForm() {
        addressParent.disableForm()
        number.isEnabled = false
        complement.isEnabled = false
        reference_point.isEnabled = false
        neighborhood.isEnabled = false
        street.isEnabled = false
        confirm_address_button.isEnabled = false
    }

    override fun enableForm() {
        addressParent.enableForm()
        number.isEnabled = true
        complement.isEnabled = true
        reference_point.isEnabled = true
        neighborhood.isEnabled = true
        street.isEnabled = true
        confirm_address_button.isEnabled = true
    }

    companion object {
        /**
         * Writes the address and the flag into the caller's bundle, so any other keys already
         * there, such as "from", reach onCreateView unchanged.
         */
        fun newInstance(
            context: Context,
            address: Address,
            mShowCompleteForm: Boolean,
            arguments: Bundle
        ): Fragment {

            arguments.putParcelable(
                "address", address
            )
            arguments.putBoolean("show_complete_form", mShowCompleteForm)

            return Fragment.instantiate(
                context,
                AddressSecondStepFragment::class.java.name,
                arguments
            )
        }
    }
}
