package com.ellenia.direto.presenters

import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.AuthenticationState
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.utils.AppSettings

class LoginPresenter : BasePresenter() {
    fun login(email: String, password: String) {
        val authState = AppSettings.instance.authState
        authState.value = AuthenticationState.Loading
        Api.get().login(mapOf("email" to email, "password" to password)).call(onError = {
            authState.value = AuthenticationState.Load.Error(errorMessage(it))
        }) {
            AppSettings.instance.token = it.token
            authState.value = AuthenticationState.Load.Success
        }
    }
}
