/*
 * Forwards each edit of the change field to PaymentMethodsPresenter; only afterTextChanged acts.
 */
package com.ellenia.direto.fragments

import android.text.Editable
import android.text.TextWatcher
import com.ellenia.brasaBurger.R
import com.ellenia.direto.presenters.PaymentMethodsPresenter
import com.ellenia.direto.widgets.MoneyInput

class ChangeInputWatcher(val fragment: PaymentMethodsFragment) : TextWatcher{

    /**
     * Sends the MoneyInput's rawText rather than s, and the casts throw if the presenter or view
     * has another type.
     */
    override fun afterTextChanged(s: Editable) {
        val presenter = fragment.presenter as PaymentMethodsPresenter
        presenter.setChangeValue((fragment.findCachedViewById(R.id.change) as MoneyInput).rawText)

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }


}
