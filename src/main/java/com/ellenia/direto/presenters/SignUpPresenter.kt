package com.ellenia.direto.presenters

import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.SignUpFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.utils.AppSettings

class SignUpPresenter : BasePresenter() {
    fun signUp(email: String, password: String) {
        Api.get().signUp(mapOf("email" to email, "password" to password)).call {
            AppSettings.instance.token = it.token
            (view as? SignUpFragment)?.openSecondStep()
        }
    }
}
