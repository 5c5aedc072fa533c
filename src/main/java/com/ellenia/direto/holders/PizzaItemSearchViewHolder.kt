/*
 * Binds a search header whose two recycler views get their adapters from LiveData on a view model,
 * observed with the hosting activity as lifecycle owner. Each bind first drops the previous
 * model's observers and text subscription, then wires new observers, the show and hide animations,
 * and a debounced stream from the search field into the model. The viewModel property is the state
 * everything shares: binding.vm, the observers and the text stream all read it, so it is replaced
 * before any of them is set up.
 */
package com.ellenia.direto.holders

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.databinding.PizzaItemSearchViewHolderBinding
import com.ellenia.direto.extensions.findActivity
import com.ellenia.direto.viewmodel.PizzaItemSearchViewModel
import com.jakewharton.rxbinding.widget.textChanges
import rx.Subscription
import java.util.concurrent.TimeUnit

class PizzaItemSearchViewHolder(val binding: PizzaItemSearchViewHolderBinding) :
    BaseViewHolder<PizzaItemSearchViewModel?>(binding.root) {

    var viewModel: PizzaItemSearchViewModel? = null

    val debounceDelay = 200L

    private var searchSubscription: Subscription? = null

    /**
     * Computed once, on the first read of width, as two thirds of the display width; for example,
     * 1080 px gives 720f. When no activity is found, the metrics stay zero and width is 0f, and
     * that value is kept for the holder's lifetime.
     */
    private val widthLazy = lazy {
        val displayMetrics = DisplayMetrics()
        itemView.findActivity()?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        displayMetrics.widthPixels * 2 / 3f
    }

    val width: Float
        get() = widthLazy.value

    override fun bind(item: PizzaItemSearchViewModel?) {
        // A null item leaves the previous binding fully in place.
        val nullCheckedViewModel = item ?: return
        // The earlier binding's observers go first, so none is left to change this holder's lists.
        itemView.findActivity()?.let { activity ->
            viewModel?.let { listOf(it.hideSearch, it.completeAdapter, it.searchAdapter) }?.forEach { it.removeObservers(activity) }
        }
        viewModel = nullCheckedViewModel
        binding.vm = nullCheckedViewModel
        // These observers are tied to the activity, not the holder, so only the explicit removal
        // at the top of bind detaches them before the activity is destroyed.
        itemView.findActivity()?.let { activity ->
            viewModel?.hideSearch?.observe(activity) {
                // Hiding the search clears the snap list's scroll listeners and detaches only the
                // search list's adapter, so the snap list keeps its adapter.
                itemView.findViewById<RecyclerView>(R.id.snapView).clearOnScrollListeners()
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSearch).adapter = null
            }
            viewModel?.completeAdapter?.observe(activity) {
                itemView.findViewById<RecyclerView>(R.id.snapView).adapter = it
            }
            viewModel?.searchAdapter?.observe(activity) {
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSearch).adapter = it
            }
        }

        itemView.findViewById<Button>(R.id.searchIcon).setOnClickListener {
            val snapView = itemView.findViewById<RecyclerView>(R.id.snapView)
            val recyclerViewSearch = itemView.findViewById<RecyclerView>(R.id.recyclerViewSearch)
            // Alpha is set to 0 before the view is made visible, so each list fades in from
            // transparent instead of flashing at full opacity.
            snapView.alpha = 0f
            snapView.visibility = View.VISIBLE
            snapView.animate().alpha(1f).start()
            recyclerViewSearch.visibility = View.VISIBLE
            recyclerViewSearch.alpha = 0f
            recyclerViewSearch.animate().alpha(1f).start()
            itemView.findViewById<Button>(R.id.searchIcon).clearAnimation()
        }
        itemView.findViewById<Button>(R.id.backButton).setOnClickListener {
            // The snap list only fades to transparent and stays VISIBLE, while the search list is
            // hidden at once.
            itemView.findViewById<RecyclerView>(R.id.snapView).animate().alpha(0f).start()
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSearch).visibility = View.GONE
            itemView.findViewById<Button>(R.id.searchIcon).animate().alpha(0f).start()
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSearch).clearAnimation()
        }
        // Returning true marks the keyboard's search action as handled, while every other action
        // falls through to the default handling.
        itemView.findViewById<EditText>(R.id.search).setOnEditorActionListener { _, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // Text is forwarded 300 ms after the last change. RxJava's debounce emits on the
        // computation scheduler, so onSearchEdittextChange runs off the main thread.
        // The earlier binding's subscription ends here, so each change is forwarded once.
        searchSubscription?.unsubscribe()
        // RxBinding's textChanges also emits the current text on subscribe, so after each bind the
        // existing query reaches the model once the debounce window passes.
        searchSubscription = itemView.findViewById<EditText>(R.id.search).textChanges()
            .debounce(300L, TimeUnit.MILLISECONDS)
            .subscribe {
                viewModel?.onSearchEdittextChange(it)
            }
        // Losing focus closes the soft keyboard for this field.
        itemView.findViewById<EditText>(R.id.search).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
        itemView.findViewById<Button>(R.id.clearSearch).setOnClickListener {
            // Clearing a non-empty field counts as a text change, so an empty query reaches the
            // model after the debounce.
            itemView.findViewById<EditText>(R.id.search).text.clear()
        }
    }

    companion object
}
