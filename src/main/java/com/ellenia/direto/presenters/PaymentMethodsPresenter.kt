package com.ellenia.direto.presenters

import android.os.Bundle
import com.ellenia.direto.adapters.PaymentMethodAdapter.PaymentMethodItem
import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.PaymentMethodsFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.interfaces.views.BaseView
import com.ellenia.direto.model.Order
import com.ellenia.direto.model.wrapper.MissingField
import com.ellenia.direto.utils.AppSettings
import retrofit2.HttpException

/** Loads the store's payment methods and posts the order with the chosen method and change. */
class PaymentMethodsPresenter : BasePresenter() {
    private var arguments = Bundle()
    private var change: String? = null
    private var fee = AppSettings.instance.store?.fee ?: 0.0
    private var loaded = false
    private val fragment get() = view as? PaymentMethodsFragment

    override fun handleArguments(arguments: Bundle?) {
        this.arguments = arguments ?: Bundle()
    }

    override fun attachView(view: BaseView) {
        super.attachView(view)
        if (loaded) return
        loaded = true
        view.showLoading()
        Api.get().paymentMethods(AppSettings.instance.storeId).call { methods ->
            val adapter = fragment?.adapter ?: return@call
            adapter.hideLoading()
            adapter.discount = methods.discount
            adapter.items.addAll(methods.methods.map { PaymentMethodItem.PaymentItem(it.title, it.hasDiscount, it.type, adapter) })
            adapter.notifyDataSetChanged()
        }
    }

    fun setChangeValue(value: String) {
        change = value
    }

    fun validateOffline() {
        val method = fragment?.adapter?.items?.filterIsInstance<PaymentMethodItem.PaymentItem>()?.firstOrNull { it.selected }
        val order = Order(AppSettings.instance.storeId, arguments.getLong("item_id"), arguments.getString("date"),
            arguments.getString("hour"), method?.type, change, fee)
        Api.get().postOrder(order).call({ error ->
            val body = errorBody(error)
            val fragment = fragment
            when {
                fragment == null -> Unit
                error !is HttpException || body == null -> fragment.showError(errorMessage(error))
                body.has("missingFields") -> fragment.showMissingFields(body.getAsJsonArray("missingFields").map {
                    MissingField(it.asJsonObject["field"].asString, it.asJsonObject["message"]?.asString)
                })
                body.has("fee") -> {
                    fee = body["fee"].asDouble
                    fragment.showFeeMismatchError(mapOf("description" to body["description"]?.asString))
                }
                else -> fragment.showOrderError(mapOf("title" to body["title"]?.asString, "description" to (body["description"] ?: body["message"])?.asString))
            }
        }) { fragment?.openOrderDetails(it.id!!) }
    }

    fun confirmFeeChange() = validateOffline()

    fun onActivityResultOk() = validateOffline()
}
