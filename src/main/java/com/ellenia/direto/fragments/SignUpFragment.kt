/*
 * Sign-up screen. The button passes the lowercased email and the raw password to
 * SignUpPresenter.signUp. Errors show as a long Snackbar. openSecondStep launches the
 * complete-profile screen with no missing fields listed.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.presenters.SignUpPresenter
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_sign_up.*

class SignUpFragment : BasePresenterFragment() {
    override fun createPresenter(): BasePresenter = SignUpPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_sign_up, container, false)

    override fun setupViews() {
        // The cast relies on createPresenter returning SignUpPresenter; the password is neither
        // lowercased nor trimmed.
        sign_up_button.setOnClickListener {
            (presenter as SignUpPresenter).signUp(sign_up_email.text.toString().lowercase(), sign_up_password.text.toString())
        }
    }

    /** The parent AuthenticationFragment ends the flow when the second step answers RESULT_OK to request 10. */
    @Suppress("DEPRECATION")
    fun openSecondStep() {
        // Launched from the parent so that the result reaches the parent rather than this child;
        // requireParentFragment throws when there is no parent.
        requireParentFragment().startActivityForResult(IntentsFactory.getCompleteProfile(requireContext(), emptyList()), 10)
    }

    override fun showError(message: String?) {
        Snackbar.make(sign_up_container, message ?: "", Snackbar.LENGTH_LONG).show()
    }
}
