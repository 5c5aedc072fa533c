/*
 * Applied with compose: the upstream work subscribes on the io scheduler, and results are
 * delivered on the Android main thread.
 */
package com.ellenia.direto.base

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DefaultSchedulers<T> : Observable.Transformer<T, T> {
    override fun call(observable: Observable<T>): Observable<T> =
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
