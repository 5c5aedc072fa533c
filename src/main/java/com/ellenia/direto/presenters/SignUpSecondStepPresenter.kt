package com.ellenia.direto.presenters

import android.app.Activity
import android.os.Bundle
import com.ellenia.brasaBurger.R
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.fragments.SignUpSecondStepFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.interfaces.views.BaseView
import com.ellenia.direto.model.User
import com.ellenia.direto.utils.AppSettings
import retrofit2.HttpException

class SignUpSecondStepPresenter : BasePresenter() {
    private var errorField = ""
    private var profile: User? = null

    private val termsUrl get() = AppSettings.instance.configResponseLivedata.value?.configs?.termsUrl

    override fun handleArguments(arguments: Bundle?) {
        errorField = arguments?.getString("errorField").orEmpty()
    }

    /** Loads the profile until one view has shown it; a new view after recreation gets the kept one. */
    override fun attachView(view: BaseView) {
        super.attachView(view)
        val fragment = view as? SignUpSecondStepFragment ?: return
        fragment.errorField = errorField
        val user = profile
        if (user == null) loadProfile() else if (!fragment.wasStopped) show(fragment, user)
    }

    private fun loadProfile() {
        Api.get().profile().call(onError = {
            view?.showMessage(errorMessage(it))
            view?.onLoadingFinished()
        }) {
            val fragment = view as? SignUpSecondStepFragment ?: return@call
            profile = it
            show(fragment, it)
        }
    }

    private fun show(fragment: SignUpSecondStepFragment, user: User) {
        fragment.fillFields(user.email, user.telephone, user.document, user.birthday ?: "")
        fragment.setTermsOfUseUrl(termsUrl)
        fragment.onLoadingFinished()
    }

    fun signUp(email: String, telephone: String, document: String, birthday: String) {
        val fragment = view as? SignUpSecondStepFragment ?: return
        fragment.setEmailError("")
        fragment.setTelephoneError("")
        fragment.setDocumentError("")
        fragment.setBirthdayError("")
        Api.get().updateProfile(User(email, telephone, document, birthday)).call(onError = { showSaveError(it) }) {
            (view as? SignUpSecondStepFragment)?.activity?.run {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun showSaveError(error: Throwable) {
        val fragment = view as? SignUpSecondStepFragment ?: return
        if ((error as? HttpException)?.code() == 422) {
            errorBody(error)?.getAsJsonObject("errors")?.entrySet()?.forEach { (field, message) ->
                when (field) {
                    "email" -> fragment.setEmailError(message.asString)
                    "telephone" -> fragment.setTelephoneError(message.asString)
                    "document" -> fragment.setDocumentError(message.asString)
                    "birthday" -> fragment.setBirthdayError(message.asString)
                }
            }
        } else {
            fragment.showMessage(errorMessage(error))
        }
        fragment.onLoadingFinished()
    }

    fun showTermsOfUse() {
        val url = termsUrl?.takeIf { it.isNotEmpty() } ?: return
        val activity = (view as? SignUpSecondStepFragment)?.activity ?: return
        activity.startActivity(IntentsFactory.webViewIntent(activity, "$url?from=android",
            context.getString(R.string.store_terms_and_policies)))
    }
}
