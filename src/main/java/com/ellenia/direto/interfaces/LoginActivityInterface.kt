/*
 * Login host callbacks: registering the login fragment, noting that the screen was shown, and
 * saving or skipping the Play Services credential.
 */
package com.ellenia.direto.interfaces

import com.ellenia.direto.fragments.LoginFragment
import com.google.android.gms.auth.api.credentials.Credential

interface LoginActivityInterface {
    fun setLoginFragment(fragment: LoginFragment)
    fun onLoginScreenShown()
    fun saveCredential(credential: Credential)
    fun skipCredentialSave()
}
