/*
 * Checks the saved-addresses tab of the home screen for signed-in and signed-out users. The
 * signed-in test swaps the mock server's dispatcher so /user/addresses answers with an empty list,
 * reloads through the presenter and checks the empty view. It then restores the stub, reloads
 * again and picks an address. The signed-out test checks that the prompt's button starts
 * LoginActivity and logs the click.
 */
package com.ellenia.direto

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.LoginActivity
import com.ellenia.direto.fragments.MyAddressesFragment
import com.ellenia.direto.fragments.StoreParentFragment
import com.ellenia.direto.presenters.MyAddressesPresenter
import com.ellenia.direto.utils.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Test

class SavedAddressesTest : AppTest() {
    @Test
    fun signedInTheUsersAddressesListAndPickingOneOpensTheStore() {
        signIn()
        val activity = home(0)
        val tab = activity.await<MyAddressesFragment>()
        val list = tab.v(R.id.my_addresses_recyclerView) as RecyclerView
        waitFor("addresses") { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(1) != null }
        // With a user signed in, the sign-in prompt is hidden.
        assertEquals(View.GONE, tab.v(R.id.not_logged_container).visibility)
        assertEquals(tab.getString(R.string.my_addresses_header), tab.text(R.id.address_text))
        val stub = server.dispatcher
        // Compares the path with equality, not by prefix, so only an exact /user/addresses request
        // gets the empty answer; every other request reaches the saved stub.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/user/addresses")
                MockResponse().setBody("{\"data\":{\"addresses\":[]}}") else stub.dispatch(request)
        }
        (tab.presenter as MyAddressesPresenter).loadAddresses()
        waitFor("empty view") { tab.v(R.id.my_addresses_empty_view).visibility == View.VISIBLE }
        // An empty address list empties the adapter and shows the empty view.
        assertEquals(0, list.adapter!!.itemCount)
        // The stub is restored before the second load, so the three addresses come back.
        server.dispatcher = stub
        (tab.presenter as MyAddressesPresenter).loadAddresses()
        waitFor("addresses again") { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        // Row 2 is the Itaim Bibi address; picking it stores it as the current address and opens
        // the store.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        activity.await<StoreParentFragment>()
        assertEquals("Itaim Bibi", AppSettings.instance.address?.neighborhood)
    }

    @Test
    fun signedOutThePromptOpensTheSignIn() {
        val activity = home(0)
        val tab = activity.await<MyAddressesFragment>()
        assertEquals(View.VISIBLE, tab.v(R.id.not_logged_container).visibility)
        tab.click(R.id.login_button)
        // The prompt's button starts LoginActivity and logs the click with address_chooser as its
        // origin.
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        assertTrue(logged("address/login_click {from=address_chooser}"))
    }
}
