/*
 * Puts the fragment into an empty state when no address was found: a long toast, the empty view
 * shown in place of the list, its texts set, and its button opening the new-address dialog.
 */
package com.ellenia.direto.presenters

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.MyLocationFragment
import com.ellenia.direto.widgets.RoundCornersButton

class NoAddressFoundHandler(private val presenter: MyLocationPresenter) :
    Function1<MyLocationFragment, Unit> {
    override fun invoke(fragment: MyLocationFragment) {
        Toast.makeText(fragment.activity, R.string.no_address_found, Toast.LENGTH_LONG).show()

        (fragment.findCachedViewById(R.id.empty_view_container) as ConstraintLayout).visibility = View.VISIBLE

        (fragment.findCachedViewById(R.id.my_location_recyclerView) as RecyclerView).visibility = View.GONE
        (fragment.findCachedViewById(R.id.empty_view_description) as TextView).setText(R.string.address_not_found_description)

        (fragment.findCachedViewById(R.id.empty_view_button) as RoundCornersButton).setText(R.string.address_not_found)

        (fragment.findCachedViewById(R.id.empty_view_button) as RoundCornersButton).setOnClickListener { fragment.openNewAddressDialog() }

        // The flag is set only after every view change above has succeeded.
        presenter.addressNotFound = true
    }
}
