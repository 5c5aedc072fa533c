/*
 * Menu tab. It builds a vertical RecyclerView in code, and its adapter always reports exactly one
 * row: a PizzaItemSearchViewHolder bound to a view model for the current store. Back presses
 * return false, so this tab never consumes them.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.direto.databinding.PizzaItemSearchViewHolderBinding
import com.ellenia.direto.holders.PizzaItemSearchViewHolder
import com.ellenia.direto.interfaces.NavigationTabInterface
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.viewmodel.PizzaItemSearchViewModel

/** The store's Menu tab: a list whose one row is the item search. */
class MenuFragment : Fragment(), NavigationTabInterface {
    override fun onBackPressed() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            // Created once per view creation and shared by every bind, so each rebind of the
            // single row gets the same instance. The store id is read when the view is built, not
            // on each bind.
            val viewModel = PizzaItemSearchViewModel(AppSettings.instance.storeId)
            adapter = object : RecyclerView.Adapter<PizzaItemSearchViewHolder>() {
                override fun getItemCount() = 1
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    PizzaItemSearchViewHolder(PizzaItemSearchViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

                override fun onBindViewHolder(holder: PizzaItemSearchViewHolder, position: Int) = holder.bind(viewModel)
            }
        }
}
