/*
 * View callbacks that presenters invoke. All of them except showMessage default to doing nothing,
 * and showMessage forwards to showError.
 */
package com.ellenia.direto.interfaces.views

interface BaseView {
    fun showMessage(message: String?) = showError(message)
    fun showError(message: String?) {}
    fun showLoading() {}
    fun hideLoading() {}
    fun disableForm() {}
    fun enableForm() {}
    fun onLoadingFinished() {}
    fun clearViews() {}
}
