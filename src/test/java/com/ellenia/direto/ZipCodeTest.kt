/*
 * Covers the zip code step: a known code that leads through the second step to a store, unknown
 * and malformed codes, a code that finds no store, and skipping the code to reach the full form.
 * submit types and clicks without waiting, so each test waits for its own outcome.
 */
package com.ellenia.direto

import android.view.View
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.AddressSecondStepFragment
import com.ellenia.direto.fragments.StoreParentFragment
import com.ellenia.direto.fragments.ZipCodeFragment
import com.ellenia.direto.utils.AppSettings
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ZipCodeTest : AppTest() {
    private val activity by lazy { home(3) }
    private val zip by lazy { activity.await<ZipCodeFragment>() }

    private fun submit(code: String) {
        zip.type(R.id.zip, code)
        zip.click(R.id.zip_button)
    }

    /**
     * Null while no error is shown. The error is converted to a String so it can be compared with
     * the expected text.
     */
    private fun zipError() = (zip.v(R.id.zip_wrapper) as TextInputLayout).error?.toString()

    @Test
    fun knownZipLeadsToTheSecondStepAndThenToTheStore() {
        // The server keeps only the digits, 01310100 here, and needs exactly eight of them before
        // it looks the code up.
        submit("01310-100")
        val second = activity.await<AddressSecondStepFragment>()
        assertEquals("01310-100, Avenida Paulista, Bela Vista, São Paulo", second.text(R.id.typed_zip_code))
        assertTrue(logged("address/submit_zip {from=address_chooser}"))
        val change = second.v(R.id.change_zip_button) as MaterialButton
        // The change button's text colour must differ from its background tint in its current
        // state, or its label would not show.
        assertNotEquals(change.currentTextColor, change.backgroundTintList!!.getColorForState(change.drawableState, 0))
        second.type(R.id.number, "1000")
        second.click(R.id.confirm_address_button)
        activity.await<StoreParentFragment>()
        assertEquals("Brasa Burger Paulista", AppSettings.instance.store?.name)
        assertEquals("1000", AppSettings.instance.address?.number)
    }

    @Test
    fun unknownAndMalformedZipsShowTheirErrorOnTheField() {
        // Eight digits pass the server's length rule, so this message comes from the failed lookup
        // after a round trip, hence the waitFor.
        submit("99999-999")
        waitFor { zipError() != null }
        assertEquals("Zip code not found", zipError())
        // Four digits break the eight-digit rule, and this check runs at once, with no waitFor.
        submit("0131")
        assertEquals("Invalid zip code", zipError())
        assertEquals(View.VISIBLE, zip.v(R.id.first_step_container).visibility)
    }

    @Test
    fun noStoreKeepsTheUserOnTheForm() {
        submit("22021-001")
        val second = activity.await<AddressSecondStepFragment>()
        second.click(R.id.confirm_address_button)
        // The button turning enabled again marks the request as done, and only then does the
        // missing store screen mean anything.
        waitFor { second.v(R.id.confirm_address_button).isEnabled }
        assertNull(activity.find<StoreParentFragment>())
    }

    @Test
    fun dunnoZipOpensTheCompleteFormAndChangeZipGoesBack() {
        zip.arguments = null
        zip.click(R.id.dunno_zip_button)
        val second = activity.await<AddressSecondStepFragment>()
        assertEquals(View.VISIBLE, second.v(R.id.street_wrapper).visibility)
        second.click(R.id.change_zip_button)
        waitFor { activity.find<AddressSecondStepFragment>() == null }
        assertEquals(View.VISIBLE, zip.v(R.id.first_step_container).visibility)
    }
}
