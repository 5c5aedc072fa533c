/*
 * Requests a password reset for the email; success shows the server's message or a default sent
 * notice.
 */
package com.ellenia.direto.presenters

import com.ellenia.brasaBurger.R
import com.ellenia.direto.api.Api
import com.ellenia.direto.interfaces.presenters.BasePresenter

class ForgotPasswordPresenter : BasePresenter() {
    fun reset(email: String) {
        Api.get().resetPassword(mapOf("email" to email)).call {
            view?.showMessage(it.message ?: context.getString(R.string.forgot_password_sent))
        }
    }
}
