/*
 * Exercises the street search step. The search helper types a street, presses the button and waits
 * until the field is enabled again and the typed text is echoed back, so the result list has
 * settled before any assertion. The activity and fragment are lazy, so each test opens the screen
 * the first time it touches them, and list looks the recycler view up again on every access.
 */
package com.ellenia.direto

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.AddressSecondStepFragment
import com.ellenia.direto.fragments.MyStreetFragment
import com.ellenia.direto.fragments.StoreParentFragment
import com.ellenia.direto.utils.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StreetTest : AppTest() {
    private val activity by lazy { home(2) }
    private val street by lazy { activity.await<MyStreetFragment>() }
    private val list get() = street.v(R.id.storeRecyclerView) as RecyclerView

    private fun search(text: String) {
        street.type(R.id.address, text)
        street.click(R.id.address_button)
        waitFor { street.v(R.id.address).isEnabled && street.text(R.id.typed_street_first_step) == text }
    }

    @Test
    fun typedStreetListsItsMatchesAndOneLeadsToTheStore() {
        waitFor { (street.v(R.id.address) as TextView).hint == "Street and number" }
        search("avenida")
        // The server keeps each entry whose street, stripped of accents and lowercased, contains
        // the query, so this count follows from its data.
        assertEquals(3, list.adapter!!.itemCount)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var second = activity.await<AddressSecondStepFragment>()
        // Saved so the test can show that going back from the second step redisplays the same
        // three results without a new request.
        val requests = server.requestCount
        second.click(R.id.change_zip_button)
        waitFor { activity.find<AddressSecondStepFragment>() == null }
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(requests, server.requestCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        second = activity.await()
        second.click(R.id.confirm_address_button)
        activity.await<StoreParentFragment>()
        assertEquals("Brasa Burger Itaim", AppSettings.instance.store?.name)
    }

    @Test
    fun noMatchGivesAnEmptyListAndKeepsTheInputUsable() {
        search("zzz")
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(street.v(R.id.address_button).isEnabled)
        assertEquals(View.VISIBLE, street.v(R.id.address_list_container).visibility)
    }
}
