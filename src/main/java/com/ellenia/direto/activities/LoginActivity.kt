/*
 * Hosts AuthenticationFragment with the launching intent's extras and brings a saved credential
 * into the login fragment. onLoginScreenShown fetches the credential. If the login fragment is
 * registered and has a view, it is filled at once; otherwise the credential waits in
 * pendingCredential until setLoginFragment delivers it. Saving or skipping the credential closes
 * the activity.
 */
package com.ellenia.direto.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ellenia.direto.fragments.AuthenticationFragment
import com.ellenia.direto.fragments.LoginFragment
import com.ellenia.direto.interfaces.LoginActivityInterface
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialStore

class LoginActivity : AppCompatActivity(), LoginActivityInterface {
    private var loginFragment: LoginFragment? = null

    /** The screen shows (onResume) before the ViewPager builds the login tab: the credential waits for it. */
    private var pendingCredential: Credential? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, AuthenticationFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    override fun setLoginFragment(fragment: LoginFragment) {
        loginFragment = fragment
        pendingCredential?.let {
            // Cleared before filling so the same credential is not delivered twice.
            pendingCredential = null
            fragment.fillCredentials(it)
        }
    }

    override fun onLoginScreenShown() {
        val credential = CredentialStore.request() ?: return
        val fragment = loginFragment
        // A fragment without a view cannot show the fields yet, so it is treated like a missing
        // one and the credential is parked.
        if (fragment != null && fragment.view != null) fragment.fillCredentials(credential) else pendingCredential = credential
    }

    override fun saveCredential(credential: Credential) {
        CredentialStore.save(credential)
        finish()
    }

    override fun skipCredentialSave() = finish()
}
