/*
 * Runs the second sign-up step, where the user fills in email, telephone, document and birthday
 * and submits them to SignUpSecondStepPresenter. The presenter fills the inputs through
 * fillFields, reports errors per field through the set*Error methods, and hides the spinner
 * through onLoadingFinished. Each of these paths calls updateFieldEnabledStates, which decides
 * from the stored values, the error flags and errorField which inputs stay editable. The @State
 * fields are marked for icepick instance-state saving. Every view lookup goes through
 * findCachedViewById, whose cache is emptied in onDestroyView.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.extensions.changePrimaryColor
import com.ellenia.direto.extensions.makeClickable
import com.ellenia.direto.helpers.TextHelper
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.presenters.SignUpSecondStepPresenter
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.InputMask
import com.ellenia.direto.utils.StatusBarColor
import com.ellenia.direto.widgets.CpfOrCnpjInput
import com.ellenia.direto.widgets.DeliveryTextView
import com.ellenia.direto.widgets.GenericMaskedInput
import com.ellenia.direto.widgets.RoundCornersButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import icepick.State
import java.util.regex.Pattern

/**
 * The class is open so that subclasses can replace the toolbar text through getToolbarTitle and
 * change view lookup through findCachedViewById.
 */
open class SignUpSecondStepFragment : BasePresenterFragment() {

    /**
     * Maps view ids to the views found by findCachedViewById. It must be emptied when the view is
     * destroyed, or it would keep returning views from the old hierarchy.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Set to true by the matching set*Error method when the server sends a non-empty error. Once
     * set, updateFieldEnabledStates keeps that input editable no matter what value it holds.
     */
    @JvmField
    @State
    var mDocumentShouldBeEnabled: Boolean = false

    @JvmField
    @State
    var mEmailShouldBeEnabled: Boolean = false

    @JvmField
    @State
    var mTelephoneShouldBeEnabled: Boolean = false

    @JvmField
    @State
    var mBirthdayShouldBeEnabled: Boolean = false

    /**
     * These hold the values last passed to fillFields. A null or empty value keeps its input
     * editable in updateFieldEnabledStates.
     */
    @JvmField
    @State
    var mEmailString: String? = null

    @JvmField
    @State
    var mDocumentString: String? = null

    @JvmField
    @State
    var mTelephoneString: String? = null

    @JvmField
    @State
    var mBirthdayString: String? = null

    /**
     * Colours the status bar, toolbar and finish button with the store's primary colour, installs
     * the toolbar as the action bar, and wires every click listener.
     */
    override fun setupViews() {
        val primaryColor = AppSettings.instance.primaryColor

        StatusBarColor.setColor(appCompatActivity, primaryColor, true)
        (findCachedViewById(R.id.toolbar) as Toolbar?)?.setBackgroundColor(primaryColor)
        (findCachedViewById(R.id.finishButton) as RoundCornersButton?)?.changePrimaryColor(primaryColor)

        (findCachedViewById(R.id.toolbar) as Toolbar).title = getToolbarTitle()
        appCompatActivity.setSupportActionBar(findCachedViewById(R.id.toolbar) as Toolbar)
        // The !! relies on setSupportActionBar on the line above having installed an action bar.
        appCompatActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        (findCachedViewById(R.id.terms) as DeliveryTextView).movementMethod =
            LinkMovementMethod.getInstance()

        (findCachedViewById(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
            // The toolbar's up arrow closes the whole activity, not just this fragment.
            activity!!.finish()
        }

        (findCachedViewById(R.id.calendar) as ImageButton).setColorFilter(resources.getColor(R.color.password_toggle))
        (findCachedViewById(R.id.calendar) as ImageButton).setOnClickListener {
            navigator.openCalendar(activity!!)
        }

        (findCachedViewById(R.id.birthday) as GenericMaskedInput).setInputMask(InputMask.Birthday())
        (findCachedViewById(R.id.telephone) as GenericMaskedInput).setInputMask(InputMask.Telephone())

        (findCachedViewById(R.id.finishButton) as RoundCornersButton).setOnClickListener {
            // The texts of the four inputs go to the presenter in this order: email, telephone,
            // document, birthday.
            dialog()
            (presenter as SignUpSecondStepPresenter).signUp(
                (findCachedViewById(R.id.email) as TextInputEditText).text.toString(),
                (findCachedViewById(R.id.telephone) as GenericMaskedInput).text.toString(),
                (findCachedViewById(R.id.document) as CpfOrCnpjInput).text.toString(),
                (findCachedViewById(R.id.birthday) as GenericMaskedInput).text.toString()
            )
        }

        (findCachedViewById(R.id.terms) as DeliveryTextView).setOnClickListener {
            (presenter as SignUpSecondStepPresenter).showTermsOfUse()
        }
        (findCachedViewById(R.id.receivePromotions) as DeliveryTextView).setOnClickListener {
            navigator.startLogin(activity!!)
        }
    }

    override fun createPresenter(): BasePresenter {
        return SignUpSecondStepPresenter()
    }

    /**
     * Holds the names of fields that have errors. The email, telephone and document names are
     * matched as substrings in updateFieldEnabledStates and fillFields, so one string can flag
     * several fields. An empty string means no field is flagged.
     */
    var errorField: String = ""

    fun updateFieldEnabledStates(field: String) {
        (findCachedViewById(R.id.email) as TextInputEditText).isEnabled = mEmailShouldBeEnabled || (mEmailString.isNullOrEmpty() || mEmailString!!.isNotEmpty() && field.contains("email"))
        (findCachedViewById(R.id.telephone) as GenericMaskedInput).isEnabled = mTelephoneShouldBeEnabled || (mTelephoneString.isNullOrEmpty() || mTelephoneString!!.isNotEmpty() && field.contains("telephone"))
        (findCachedViewById(R.id.document) as CpfOrCnpjInput).isEnabled = mDocumentShouldBeEnabled || (mDocumentString.isNullOrEmpty() || mDocumentString!!.isNotEmpty() && field.contains("document"))
        (findCachedViewById(R.id.birthday) as GenericMaskedInput).isEnabled = mBirthdayShouldBeEnabled || mBirthdayString.isNullOrEmpty()
    }

    /**
     * Subclasses override this to change the toolbar title; the default is the log_in_second_step
     * string.
     */
    open fun getToolbarTitle(): String {
        return resources.getString(R.string.log_in_second_step)
    }

    /**
     * Stores the four values and writes them into the inputs. It then recomputes the enabled
     * states and focuses the first input that is empty or named in errorField.
     */
    fun fillFields(email: String?, telephone: String?, document: String?, birthdayString: String?) {
        mEmailString = email
        mTelephoneString = telephone
        // After TextHelper.normalize, every "." and "-" is removed before formatting.
        // Pattern.quote makes the dot match only a literal dot, not any character.
        mDocumentString = TextHelper.normalize(document)
            .replace(Regex(Pattern.quote(".")), "")
            .replace(Regex(Pattern.quote("-")), "")
        mBirthdayString = birthdayString

        (findCachedViewById(R.id.email) as TextInputEditText).setText(email)
        (findCachedViewById(R.id.telephone) as GenericMaskedInput).setText(telephone)
        (findCachedViewById(R.id.document) as CpfOrCnpjInput).setText(TextHelper.formatCPForCNPJ(mDocumentString))
        (findCachedViewById(R.id.document) as CpfOrCnpjInput).text?.let {
            TextHelper.formatCPForCNPJ(it.toString())
        }

        val genericMasked = findCachedViewById(R.id.birthday) as GenericMaskedInput
        // The !! means callers must pass a non-null birthdayString, or this line throws. Splitting
        // on "T" separates the date part from any time part.
        val dateTime = birthdayString!!.split("T".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        var formattedDateTime = birthdayString

        // An empty birthdayString splits into nothing once trailing empties are dropped, so it is
        // written back unchanged.
        if (dateTime.isNotEmpty()) {
            val date = dateTime[0]
            val dateComponents = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Turns yyyy-MM-dd into dd/MM/yyyy
            if (dateComponents.size == 3) {
                // For example, "1990-05-17T00:00:00" splits to "1990-05-17", then to 1990, 05 and
                // 17, giving "17/05/1990". A date that does not split into exactly three parts is
                // shown as received.
                formattedDateTime = dateComponents[2] + "/" + dateComponents[1] + "/" + dateComponents[0]
            }
        }
        genericMasked.setText(formattedDateTime)

        // Enabled states are refreshed from the current errorField before any input is chosen to
        // receive focus.
        updateFieldEnabledStates(errorField)
        // Only the first matching branch runs, so focus goes to the earliest of email, telephone
        // and document that is empty or named in errorField. Birthday gets focus only when it is
        // empty.
        when {
            (findCachedViewById(R.id.email) as TextInputEditText).text.toString().isEmpty() || (errorField.contains("email")) -> {
                (findCachedViewById(R.id.email) as TextInputEditText).requestFocus()
            }
            (findCachedViewById(R.id.telephone) as GenericMaskedInput).text!!.toString().isEmpty() || (errorField.contains("telephone")) -> {
                (findCachedViewById(R.id.telephone) as GenericMaskedInput).requestFocus()
            }
            (findCachedViewById(R.id.document) as CpfOrCnpjInput).text!!.toString().isEmpty() || (errorField.contains("document")) -> {
                (findCachedViewById(R.id.document) as CpfOrCnpjInput).requestFocus()
                if ((findCachedViewById(R.id.document) as CpfOrCnpjInput).text!!.toString().startsWith("111")) {
                    (findCachedViewById(R.id.document) as CpfOrCnpjInput).setText("")
                }
            }
            (findCachedViewById(R.id.birthday) as GenericMaskedInput).text.toString().isEmpty() -> {
                (findCachedViewById(R.id.birthday) as GenericMaskedInput).requestFocus()
            }
        }
    }


    /**
     * With no URL, the whole terms row is hidden. Otherwise a clickable terms_of_use span is
     * added, and tapping it opens the URL with "?from=android" in a web view.
     */
    fun setTermsOfUseUrl(termsUrl: String?) {
        if (termsUrl.isNullOrEmpty()) {
            (findCachedViewById(R.id.termsWrapper) as ConstraintLayout).visibility = View.GONE
        } else {
            val termsOfUse = getString(R.string.terms_of_use).makeClickable {
                val parentFragmentIntent = IntentsFactory.webViewIntent(
                    activity,
                    termsUrl + "?from=android",
                    getString(R.string.store_terms_and_policies)
                )

                activity?.startActivity(parentFragmentIntent)
            }

            (findCachedViewById(R.id.terms) as DeliveryTextView).text =
                TextUtils.concat(getString(R.string.read_and_accept_the_terms), termsOfUse)
            (findCachedViewById(R.id.termsWrapper) as ConstraintLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the error under the birthday input. A non-empty error also pins the input enabled
     * through mBirthdayShouldBeEnabled, so later updateFieldEnabledStates calls keep it editable.
     * An empty error clears the message but leaves the flag as it was.
     */
    fun setBirthdayError(error: String) {
        (findCachedViewById(R.id.birthday_wrapper) as TextInputLayout).error = error
        if (error.isNotEmpty()) {
            mBirthdayShouldBeEnabled = true
            (findCachedViewById(R.id.birthday) as GenericMaskedInput).isEnabled = true
        }
    }

    /**
     * This follows the same pattern as setBirthdayError, for the document input and
     * mDocumentShouldBeEnabled.
     */
    fun setDocumentError(error: String) {
        (findCachedViewById(R.id.document_wrapper) as TextInputLayout).error = error
        if (error.isNotEmpty()) {
            mDocumentShouldBeEnabled = true
            (findCachedViewById(R.id.document) as CpfOrCnpjInput).isEnabled = true
        }
    }

    /**
     * This follows the same pattern as setBirthdayError, for the email input and
     * mEmailShouldBeEnabled.
     */
    fun setEmailError(error: String) {
        (findCachedViewById(R.id.email_wrapper) as TextInputLayout).error = error
        if (error.isNotEmpty()) {
            mEmailShouldBeEnabled = true
            (findCachedViewById(R.id.email) as TextInputEditText).isEnabled = true
        }
    }

    /**
     * This follows the same pattern as setBirthdayError, for the telephone input and
     * mTelephoneShouldBeEnabled.
     */
    fun setTelephoneError(error: String) {
        (findCachedViewById(R.id.telephone_wrapper) as TextInputLayout).error = error
        if (error.isNotEmpty()) {
            mTelephoneShouldBeEnabled = true
            (findCachedViewById(R.id.telephone) as GenericMaskedInput).isEnabled = true
        }
    }

    /**
     * Replaces the spinner with the finish button, fading the button in from alpha 0 to 1. It then
     * reapplies the enabled states from errorField.
     */
    override fun onLoadingFinished() {
        (findCachedViewById(R.id.loading) as ProgressBar).visibility = View.GONE
        (findCachedViewById(R.id.finishButton) as RoundCornersButton).visibility = View.VISIBLE
        (findCachedViewById(R.id.finishButton) as RoundCornersButton).alpha = 0F
        (findCachedViewById(R.id.finishButton) as RoundCornersButton).animate().alpha(1F).start()
        updateFieldEnabledStates(errorField)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_second_step, container, false)
    }

    override fun showMessage(message: String?) {
        // A null message shows an empty snackbar for the long duration.
        Snackbar.make(findCachedViewById(R.id.container) as LinearLayout, message ?: "", Snackbar.LENGTH_LONG).show()
    }

    companion object {
        const val initialPosition = 0
    }

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Clearing after super.onDestroyView drops the views of the destroyed hierarchy, so lookups
     * after the view is recreated find fresh views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    // Looks up a view by id, caching it once found
    open fun findCachedViewById(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) {
            return cached
        }
        // When the fragment has no view or the id is not found, this returns null without caching
        // anything, so a later call tries again.
        val found = getView()?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
