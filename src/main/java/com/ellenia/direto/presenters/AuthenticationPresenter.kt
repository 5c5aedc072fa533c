/*
 * Facebook sign-in. The shared authState goes to Loading first. The answer then sets Error with
 * the message, plain Load when profile fields are missing, or Success.
 */
package com.ellenia.direto.presenters

import com.ellenia.direto.api.Api
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.fragments.AuthenticationFragment
import com.ellenia.direto.fragments.AuthenticationState
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.utils.AppSettings

class AuthenticationPresenter : BasePresenter() {
    fun loginWithFacebook(token: String) {
        val authState = AppSettings.instance.authState
        authState.value = AuthenticationState.Loading
        Api.get().loginWithFacebook(mapOf("token" to token)).call(onError = {
            authState.value = AuthenticationState.Load.Error(errorMessage(it))
        }) {
            // The token is saved even when the profile is incomplete, so token checks elsewhere
            // treat the user as signed in.
            AppSettings.instance.token = it.token
            val missingFields = it.missingFields.orEmpty()
            // Request code 10 matches SignUpFragment's complete-profile launch; the launch happens
            // only when the view is an AuthenticationFragment.
            if (missingFields.isNotEmpty()) {
                (view as? AuthenticationFragment)?.let { fragment ->
                    fragment.startActivityForResult(IntentsFactory.getCompleteProfile(fragment.requireContext(), missingFields), 10)
                }
                authState.value = AuthenticationState.Load()
            } else {
                authState.value = AuthenticationState.Load.Success
            }
        }
    }
}
