package com.ellenia.direto.presenters

import com.ellenia.brasaBurger.R
import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.ZipCodeFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter

class ZipCodePresenter : BasePresenter() {

    fun searchZip(zip: String) {
        val fragment = view as? ZipCodeFragment ?: return
        val digits = zip.filter { it.isDigit() }
        if (digits.length != 8) {
            fragment.showZipError(context.getString(R.string.invalid_zip))
            return
        }
        fragment.showZipError(null)
        fragment.showLoading()
        Api.get().addressByZip(digits).call({
            view?.hideLoading()
            (view as? ZipCodeFragment)?.showZipError(errorMessage(it))
        }) {
            view?.hideLoading()
            (view as? ZipCodeFragment)?.showSecondStep(it, false)
        }
    }
}
