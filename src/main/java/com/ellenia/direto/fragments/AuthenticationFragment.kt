/*
 * Hosts the login and sign-up pages in a tabbed pager and runs the Facebook login that either page
 * can start. A page asks for Facebook login with the local broadcast "ready_to_facebook_login",
 * which the receiver registered between onStart and onStop turns into a LoginManager request. The
 * result comes back through onActivityResult to the callback manager, and then to the callback set
 * up in setupViews, which passes the token to the presenter. The spinner and error toasts follow
 * the shared AppSettings.instance.authState, and mIsLoading keeps the spinner state across
 * recreation.
 */
package com.ellenia.direto.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.WebviewActivity
import com.ellenia.direto.adapters.ViewPagerAdapter
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.extensions.isDeepLink
import com.ellenia.direto.helpers.FlutterHelper
import com.ellenia.direto.interfaces.CredentialListener
import com.ellenia.direto.interfaces.LoginActivityInterface
import com.ellenia.direto.interfaces.NavigationTabInterface
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.presenters.AuthenticationPresenter
import com.ellenia.direto.utils.AppSettings
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.credentials.Credential
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.jakewharton.rxbinding.support.v4.view.pageSelections
import icepick.State
import kotlinx.android.synthetic.main.fragment_authentication.*

class AuthenticationFragment : BasePresenterFragment(), CredentialListener, NavigationTabInterface {

    // Saved and restored by Icepick, and changed only by showLoading and hideLoading; the end of
    // setupViews uses it to show the spinner again after recreation.
    @State var mIsLoading = false

    // Read from the "start_on_sign_up" argument in onCreateView, defaulting to true, and used once
    // in setupViews to pick the first page.
    private var startOnSignUp = true

    // Empty only until onCreateView runs or if "from" is passed as an empty string, since a
    // missing argument gives "tab_bar"; trackEvent leaves out the "from" property when it is
    // empty.
    private var source: String = ""

    /** One instance, so observing it again when the page shows adds no second error toast. */
    private val authErrorObserver = Observer<AuthenticationState> { state ->
        if (state is AuthenticationState.Load.Error) {
            showError(state.message)
        }
    }

    private val facebookCallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    // Lazy so the same receiver object is registered in onStart and unregistered in onStop.
    private val facebookBroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                showLoading()
                // The login activity's result returns through onActivityResult, which hands it to
                // facebookCallbackManager.
                LoginManager.getInstance().logInWithReadPermissions(this@AuthenticationFragment, emptyList())
            }
        }
    }

    override fun createPresenter(): BasePresenter {
        return AuthenticationPresenter()
    }

    override fun setupViews() {
        // Inside StoreParentFragment the toolbar is left alone; otherwise the fragment sets its
        // toolbar as the action bar and the up arrow closes the activity.
        if (!isInStoreParent()) {
            whenInitialized {
                AppSettings.instance.authState.observe(this, authErrorObserver)

                toolbar.title = resources.getString(R.string.log_in)
                appCompatActivity.setSupportActionBar(toolbar)

                appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                if (!isInStoreParent()) {
                    appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    toolbar.setNavigationOnClickListener { appCompatActivity.finish() }
                }
            }
        }
        context?.let { context ->
            val adapter = ViewPagerAdapter(childFragmentManager)
            tabs.setupWithViewPager(viewpager)
            // Any Load state, whether success or error, hides the spinner; error toasts come from
            // authErrorObserver.
            AppSettings.instance.authState.observe(this, Observer { state ->
                if (state is AuthenticationState.Loading) {
                    showLoading()
                } else if (state is AuthenticationState.Load) {
                    hideLoading()
                }
            })

            tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.white))

            // Both pages get this fragment's arguments, so they see the same "from" and other
            // parameters.
            with(appCompatActivity.supportFragmentManager) {
                val signUpFragment = fragmentFactory.instantiate(context.classLoader, SignUpFragment::class.java.name)
                arguments?.let { signUpFragment.arguments = it }
                val loginFragment = fragmentFactory.instantiate(context.classLoader, LoginFragment::class.java.name)
                arguments?.let { loginFragment.arguments = it }
                // The login tab comes first, the sign up tab second
                val fragments = listOf(
                    Pair(loginFragment, resources.getString(R.string.already_have_account)),
                    Pair(signUpFragment, resources.getString(R.string.sign_up)),
                ).filter { it.first != null && it.second != null }
                // The adapter's lists are index-aligned: the fragment and title at position i form
                // page i.
                fragments.forEach {
                    adapter.mFragments.add(it.first!!)
                    adapter.mFragmentTitles.add(it.second!!.toUpperCase())
                }
                viewpager?.adapter = adapter
                // Page 0 is logged as "login_tab" and any other page as "sign_up_tab", matching
                // the order of the list above.
                viewpager.pageSelections().subscribe { index ->
                    trackEvent(if (index == 0) "login_tab" else "sign_up_tab")
                }
                // With the default startOnSignUp of true the pager opens on page 1, sign up;
                // passing start_on_sign_up = false opens page 0, login.
                viewpager?.setCurrentItem(if (startOnSignUp) 1 else 0)
            }
        }
        LoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            // Only the token string goes to the presenter, and that call's outcome comes back
            // through authState.
            override fun onSuccess(result: LoginResult) {
                (presenter as AuthenticationPresenter).loginWithFacebook(result.accessToken.token)
            }

            // A cancelled login does nothing here; onActivityResult has already hidden the spinner
            // when the result had no data.
            override fun onCancel() {}
            override fun onError(error: FacebookException) {
                showError(resources.getString(R.string.facebook_log_in_failed))
            }

        })
        // Restores the spinner from the saved flag once the views exist, for example after a
        // rotation that happened during a request.
        if (mIsLoading) {
            showLoading()
        } else {
            hideLoading()
        }


    }

    fun isInStoreParent(): Boolean = parentFragment is StoreParentFragment

    override fun showError(message: String?) {
        Toast.makeText(appCompatActivity, message ?: "", Toast.LENGTH_LONG).show()
    }

    // The credential is ignored; when this fragment runs in its own activity, that activity closes
    // once the app is notified.
    fun onCredentialRetrieved(credential: Credential?) {
        FlutterHelper.instance.notifyAuthenticated()
        trackEvent("done")
        if (!isInStoreParent()) {
            appCompatActivity.finish()
        }
    }

    // These listener callbacks do nothing here, and isCredentialRequestEnabled returns false.
    override fun fillCredentials(credential: Credential?) {}

    override fun onCredentialRejected() {}

    override fun isCredentialRequestEnabled() = false

    override fun onCredentialCancelled() {}

    // Every event goes to category "auth", with {"from": source} added only when source is not
    // empty.
    fun trackEvent(action: String) {
        if(source.isNotEmpty()){
            analytics.trackEvent("auth",
                action,
                mapOf("from" to source))
        }else{
            analytics.trackEvent("auth",
                action)
        }
    }
    override fun showLoading() {
        mIsLoading = true
        // The safe call makes this a no-op when the view is not inflated, such as when an
        // authState update arrives without a view.
        loading_container?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        mIsLoading = false
        loading_container?.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val success = resultCode == Activity.RESULT_OK
        // Request code 10 is handled here, not by Facebook: success counts as authenticated, and
        // any other result logs out of Facebook.
        when (requestCode) {
            10 -> if (success) {
                onCredentialRetrieved(null)
            } else {
                LoginManager.getInstance().logOut()
            }

            else -> {
                // Only an OK result or one without data hides the spinner before the result goes
                // to Facebook's callback manager.
                if (success || data == null) {
                    hideLoading()
                }
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
            }
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parameters = arguments ?: Bundle()
        startOnSignUp = parameters.getBoolean("start_on_sign_up", true)
        // A missing "from" argument makes the analytics source "tab_bar".
        source = parameters.getString("from", "tab_bar");
        return inflater.inflate(R.layout.fragment_authentication, container, false)
    }

    override fun onResume() {
        super.onResume()
        // In a pager this fragment can be resumed while it is not visible, so the activity is told
        // about the login screen only when it is visible.
        if(!userVisibleHint) return
        (activity as LoginActivityInterface).onLoginScreenShown()
    }

    override fun onStart() {
        super.onStart()
        val iFilter = IntentFilter()
        iFilter.addAction("ready_to_facebook_login")
        LocalBroadcastManager.getInstance(appCompatActivity).registerReceiver(facebookBroadcastReceiver, iFilter)
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(appCompatActivity).unregisterReceiver(facebookBroadcastReceiver)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = activity?.intent
        // Handles a deep link such as a URI with host "login" and query state={"a":"b"}: the state
        // is read as the map {a=b} and passed to WebviewActivity, and the activity then closes.
        if(intent?.isDeepLink() == true && intent.data?.host == "login"){
            val state = intent.data?.getQueryParameter("state")
            // getQueryParameter has already decoded the value. State that is not JSON counts as absent.
            val stateMap = state?.let {
                try { Gson().fromJson(it, Map::class.java) } catch (e: JsonSyntaxException) { null } }
            // The activity closes only when webview is enabled and the state could be parsed;
            // otherwise the normal login screen stays.
            if(stateMap != null && AppSettings.instance.webviewEnabled){
                WebviewActivity.pendingParams = stateMap
                appCompatActivity.finish()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the page becomes visible after resume, onResume is called again so that the
        // activity's notice about the login screen still fires.
        if (isVisibleToUser && isResumed) {
            onResume()
        }
        if(isVisibleToUser){
            // Repeats the toolbar and error-observer setup for the page that just became visible,
            // so that this fragment's toolbar becomes the action bar again.
            whenInitialized {
                AppSettings.instance.authState.observe(this, authErrorObserver)

                toolbar.title = resources.getString(R.string.log_in)
                appCompatActivity.setSupportActionBar(toolbar)

                appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                if (!isInStoreParent()) {
                    appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    toolbar.setNavigationOnClickListener { appCompatActivity.finish() }
                }
            }
        }
    }


}
