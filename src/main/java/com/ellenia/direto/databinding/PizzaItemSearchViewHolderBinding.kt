/*
 * Binding for the pizza search row, typed to PizzaItemSearchViewModel; it keeps the inherited
 * empty executeBindings, so setting vm redraws nothing by itself.
 */
package com.ellenia.direto.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.ellenia.brasaBurger.R
import com.ellenia.direto.viewmodel.PizzaItemSearchViewModel

class PizzaItemSearchViewHolderBinding(component: DataBindingComponent?, root: View) :
    BaseBinding<PizzaItemSearchViewModel>(component, root) {
    companion object {
        /**
         * Inflates through DataBindingUtil, which finds this class through DataBinderMapperImpl's
         * layout id mapping.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): PizzaItemSearchViewHolderBinding =
            DataBindingUtil.inflate(inflater, R.layout.pizza_item_search_view_holder, parent, attach)
    }
}
