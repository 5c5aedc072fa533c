package com.ellenia.direto.presenters

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.MyLocationFragment
import com.ellenia.direto.widgets.RoundCornersButton

/**
 * Shows the empty view when no address matches, lets the user add one by hand, and records the
 * result on the presenter.
 */
class NoAddressFoundHandler(private val presenter: MyLocationPresenter) :
    Function1<MyLocationFragment, Unit> {
    override fun invoke(p1: MyLocationFragment) {
        Toast.makeText(p1.activity, R.string.no_address_found, Toast.LENGTH_LONG).show()

        (p1.findCachedViewById(R.id.empty_view_container) as ConstraintLayout).visibility = View.VISIBLE

        (p1.findCachedViewById(R.id.my_location_recyclerView) as RecyclerView).visibility = View.GONE
        (p1.findCachedViewById(R.id.empty_view_description) as TextView).setText(R.string.address_not_found_description)

        (p1.findCachedViewById(R.id.empty_view_button) as RoundCornersButton).setText(R.string.address_not_found)

        (p1.findCachedViewById(R.id.empty_view_button) as RoundCornersButton).setOnClickListener { p1.openNewAddressDialog() }

        // Set last, after the screen already shows the empty state.
        presenter.addressNotFound = true
    }
}
