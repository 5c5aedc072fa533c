package com.ellenia.direto.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ellenia.direto.adapters.ItemAdapter
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.DefaultSchedulers
import com.ellenia.direto.model.Item
import timber.log.Timber

/** The store's items: all of them for the menu, those matching the typed text for the search. */
class PizzaItemSearchViewModel(storeId: Long) {
    val completeAdapter = MutableLiveData<ItemAdapter>()
    val searchAdapter = MutableLiveData<ItemAdapter>()
    val hideSearch = MutableLiveData<Boolean>()
    private var items = emptyList<Item>()

    init {
        Api.get().items(storeId).compose(DefaultSchedulers()).subscribe({
            items = it
            completeAdapter.value = ItemAdapter(it)
        }, { Timber.w(it) })
    }

    /** Called from the debounce thread, so the results are posted. */
    fun onSearchEdittextChange(text: CharSequence) {
        if (text.isBlank()) {
            hideSearch.postValue(true)
        } else {
            searchAdapter.postValue(ItemAdapter(items.filter { it.name.contains(text.trim(), ignoreCase = true) }))
        }
    }
}
