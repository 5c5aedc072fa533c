/*
 * Forgot-password screen. A tap on send_reset passes the typed email, lowercased, to
 * ForgotPasswordPresenter.reset. Errors passed to showError appear as a long Snackbar anchored on
 * forgot_container.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.presenters.ForgotPasswordPresenter
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_forgot_password.*

class ForgotPasswordFragment : BasePresenterFragment() {
    override fun createPresenter(): BasePresenter = ForgotPasswordPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_forgot_password, container, false)

    override fun setupViews() {
        // The cast holds only because createPresenter returns a ForgotPasswordPresenter; changing
        // one means changing the other.
        send_reset.setOnClickListener {
            (presenter as ForgotPasswordPresenter).reset(forgot_email.text.toString().lowercase())
        }
    }

    override fun showError(message: String?) {
        // A null message still shows a bar, with empty text.
        Snackbar.make(forgot_container, message ?: "", Snackbar.LENGTH_LONG).show()
    }


    companion object {
        fun newInstance() = ForgotPasswordFragment()
    }
}
