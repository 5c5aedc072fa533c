package com.ellenia.direto.interfaces.presenters

import android.content.Context
import android.os.Bundle
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.base.DefaultSchedulers
import com.ellenia.direto.base.DeliveryApplication
import com.ellenia.direto.interfaces.views.BaseView
import com.google.gson.JsonParser
import retrofit2.HttpException
import rx.Observable
import rx.subscriptions.CompositeSubscription
import java.io.IOException

/** Keeps the attached view; server calls go out on io and come back to the view on the main thread. */
open class BasePresenter {
    var view: BaseView? = null
    val context: Context get() = DeliveryApplication.instance
    /**
     * Cleared in onDestroy, which unsubscribes every pending call.
     */
    private val subscriptions = CompositeSubscription()

    open fun attachView(view: BaseView) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }

    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onDestroy() = subscriptions.clear()
    open fun onResume() {}
    open fun onSaveInstanceState(outState: Bundle) {}
    open fun handleArguments(arguments: Bundle?) {}

    /** A call that fails for want of a connection offers a retry on the view's connection bar. */
    fun <T> Observable<T>.call(onError: (Throwable) -> Unit = { view?.showError(errorMessage(it)) }, onNext: (T) -> Unit) {
        // A retry calls call again with the same handlers, adding a new subscription.
        subscriptions.add(compose(DefaultSchedulers()).subscribe(onNext) { error ->
            val fragment = view as? BasePresenterFragment
            // Only IO errors on a fragment with an anchor view offer a retry; HTTP errors go to
            // onError.
            if (error is IOException && fragment?.anchorView != null) {
                view?.hideLoading()
                fragment!!.showConnectionError(error) { call(onError, onNext) }
            } else {
                onError(error)
            }
        })
    }

    /** The server's "message", or the error's own text. */
    fun errorMessage(error: Throwable): String? = errorBody(error)?.get("message")?.asString ?: error.message

    /**
     * Null unless the error is HTTP and its body parses as a JSON object; OkHttp lets a body be
     * read only once.
     */
    fun errorBody(error: Throwable) = (error as? HttpException)?.response()?.errorBody()?.string()?.let {
        runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull()
    }
}
