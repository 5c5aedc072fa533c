/*
 * When invoked with an order header id, it logs an analytics event and then opens the order status
 * screen for that order in the configured store.
 */
package com.ellenia.direto.fragments

import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.extensions.analytics
import com.ellenia.direto.utils.AppSettings

class SetUpLastOrderStatusLambda(private val fragment: StoreParentFragment) : (Number) -> Unit {

    override fun invoke(orderHeaderId: Number) {
        fragment.analytics.trackEvent("orders", "status_bar_view")
        val intent = IntentsFactory.orderStatusIntent(fragment.activity, orderHeaderId.toLong(), AppSettings.instance.storeId, false)
        fragment.activity?.startActivity(intent)
        // This must come right after startActivity so that the bottom_up and hold animations apply
        // to this launch.
        fragment.activity?.overridePendingTransition(R.anim.bottom_up, R.anim.hold)
    }
}
