/*
 * Shows the email and password login page inside AuthenticationFragment's pager and sends the
 * email login through LoginPresenter. setupViews registers the fragment with the host activity and
 * wires the buttons. Facebook login is not handled here; it sends the "ready_to_facebook_login"
 * broadcast for the parent fragment to act on. The observer on AppSettings.instance.authState
 * drives the spinner and error snackbar, and a Success state leads to onCredentialRetrieved, which
 * finishes by telling the activity either to save the credential or to skip saving.
 * fillCredentials lets the activity pre-fill a stored credential and submit it automatically.
 */
package com.ellenia.direto.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.helpers.FlutterHelper
import com.ellenia.direto.interfaces.CredentialListener
import com.ellenia.direto.interfaces.LoginActivityInterface
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.presenters.LoginPresenter
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.ClickSpan
import com.ellenia.direto.utils.Utils
import com.ellenia.direto.utils.ValidationUtil
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.snackbar.Snackbar
import icepick.State
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BasePresenterFragment(), CredentialListener {
    // Saved by Icepick; set to false once a stored credential with a password has been filled in,
    // so that credential is not saved again.
    @State
    var mShouldSaveNewCredential = true

    private var source = ""

    override fun createPresenter(): BasePresenter = LoginPresenter()

    override fun setupViews() {
        (activity as LoginActivityInterface).setLoginFragment(this)

        login_button.setOnClickListener {
            submitLogin()
        }

        // Only tracks the event and broadcasts; the receiver AuthenticationFragment registers in
        // onStart starts the Facebook login.
        facebook_login_button.setOnClickListener(View.OnClickListener {
            trackEvent("signin_facebook")
            LocalBroadcastManager.getInstance(appCompatActivity).sendBroadcast(Intent("ready_to_facebook_login"))
        })

        reset_password.setOnClickListener(View.OnClickListener {
            fragmentNavigation.push(ForgotPasswordFragment.newInstance())
        })

        // The keyboard's Go action submits the form, and returning true consumes it; other actions
        // return false and keep their default handling.
        password.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_GO) {
                submitLogin()
                return@OnEditorActionListener true
            }

            return@OnEditorActionListener false
        })

        email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs on every keystroke, so any suggestion is refreshed as the address changes.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateEmail()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    fun validateEmail() {
        // The error is cleared first so an old suggestion goes away when suggestEmail returns
        // null.
        email_wrapper.error = null
        val currentEmail = email.text.toString()
        val didYouMeanEmail = ValidationUtil.suggestEmail(currentEmail)

        if(didYouMeanEmail != null) {
            val message = getString(R.string.you_meant, didYouMeanEmail)
            // Only the suggested address inside the message is clickable, and tapping it replaces
            // the field's text with the suggestion.
            val errorMessage = Utils.makeClickable(message, didYouMeanEmail, object : ClickSpan.OnClickListener {
                override fun onClick() {
                    trackEvent("email_did_you_mean")
                    email.setText(didYouMeanEmail)
                }
            })
            email_wrapper.error = errorMessage
            // Without LinkMovementMethod, taps on the error TextView would not reach the clickable
            // span.
            email_wrapper.findViewById<TextView>(R.id.textinput_error)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun showError(message: String?) {
        Snackbar.make(container_login, message ?: "", Snackbar.LENGTH_LONG).show()
    }

    fun onCredentialRetrieved(credential: Credential?) {
        appCompatActivity.setResult(Activity.RESULT_OK)
        FlutterHelper.instance.notifyAuthenticated()
        trackEvent("done")

        // When onCredentialRetrieved is called with null, as from the Success state below, it
        // always reaches skipCredentialSave.
        if (mShouldSaveNewCredential && credential != null) {
            (activity as LoginActivityInterface).saveCredential(credential)
            return
        }

        (activity as LoginActivityInterface).skipCredentialSave()
    }

    fun submitLogin() {
        trackEvent("signin_email_submit")
        (presenter as LoginPresenter).login(email.text.toString().toLowerCase(), password.text.toString())
    }

    fun trackEvent(action: String) {
        if(source.isNotEmpty()) {
            analytics.trackEvent("auth", action, mapOf("from" to source))
        }else{
            analytics.trackEvent("auth", action)
        }
    }

    // Every input and both login buttons are disabled while a request runs, so a second request
    // cannot be submitted during the first.
    override fun showLoading() {
        loading.visibility = View.VISIBLE
        login_button.isEnabled = false
        facebook_login_button.isEnabled = false

        email.isEnabled = false
        password.isEnabled = false
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
        login_button.isEnabled = true
        facebook_login_button.isEnabled = true

        email.isEnabled = true
        password.isEnabled = true
    }

    override fun fillCredentials(credential: Credential?) {
        credential ?: return
        // Returns early if the synthetic view references are null, which happens when the view is
        // not inflated.
        if(email == null || password == null) return

        email.setText(credential.id)

        // A credential with only an id just fills the email; one with a password is submitted at
        // once and is not saved again.
        if(credential.password != null) {
            mShouldSaveNewCredential = false
            password?.setText(credential.password)
            submitLogin()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parameters = arguments ?: Bundle()
        source = parameters.getString("from", "tab_bar");
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer is removed with the view and these calls
        // never run without views.
        AppSettings.instance.authState.observe(viewLifecycleOwner,
            Observer { state ->
                if (state is AuthenticationState.Loading) {
                    showLoading()
                }
                else if (state is AuthenticationState.Load.Error) {
                    hideLoading()
                    showError(state.message)
                }
                else if (state is AuthenticationState.Load.Success) {
                    hideLoading()
                    onCredentialRetrieved(null)
                }
                else if (state is AuthenticationState.Load) {
                    hideLoading()
                }
            })

    }
}
