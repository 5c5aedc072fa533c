/*
 * Walks the order flow from the menu through the scheduler to payment, and checks how
 * PaymentMethodsFragment handles each server answer. Each screen after home is rebuilt by hand:
 * nextStarted gives the intent a screen launched, and host starts FragmentHostActivity with it.
 * payment opens the payment screen directly with item, date and hour arguments, waits for its two
 * method rows and can click one. finish presses the finish button and returns the dialog, if any,
 * once a dialog shows or an activity start is queued. A successful order ends by starting a screen
 * whose url extra points at order 1001's page.
 */
package com.ellenia.direto

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.FragmentHostActivity
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.fragments.MenuFragment
import com.ellenia.direto.fragments.PaymentMethodsFragment
import com.ellenia.direto.fragments.SchedulerFragment
import com.ellenia.direto.fragments.SignUpSecondStepFragment
import com.ellenia.direto.model.User
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.widgets.MoneyInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OrderTest : AppTest() {
    private fun host(intent: Intent) = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()

    /**
     * Waits until the adapter has exactly count rows and the one at position is laid out, then
     * returns that row's item view; a wrong count makes the wait time out rather than return a
     * stale row.
     */
    private fun RecyclerView.row(position: Int, count: Int) = also {
        waitFor("rows") { adapter?.itemCount == count && findViewHolderForAdapterPosition(position) != null }
    }.findViewHolderForAdapterPosition(position)!!.itemView

    private fun chooseStore(neighborhood: String) {
        val address = Address(neighborhood = neighborhood)
        // The last store the server lists for the neighborhood becomes the current store, without
        // going through the address screens.
        AppSettings.instance.store = Api.get().storesFor(address).toBlocking().first().last()
    }

    /** The payment screen for item 11 as the scheduler opens it, with the given method row chosen. */
    private fun payment(method: Int?, item: Long = 11): Pair<FragmentHostActivity, PaymentMethodsFragment> {
        val arguments = bundleOf("item_id" to item, "date" to "2026-12-14", "hour" to "18:00")
        val activity = host(IntentsFactory.hostIntent(RuntimeEnvironment.getApplication(), PaymentMethodsFragment::class.java, arguments))
        val fragment = activity.await<PaymentMethodsFragment>()
        // Row 0 is fetched even when another row is chosen, so its price can be checked for the
        // discount label.
        val row = (fragment.v(R.id.recyclerView) as RecyclerView).row(0, 2)
        if (method != null) (fragment.v(R.id.recyclerView) as RecyclerView).row(method, 2).performClick()
        // Every payment setup therefore also checks that row 0's price carries the (10% OFF)
        // label.
        assertTrue(row.findViewById<TextView>(R.id.price).text.contains("(10% OFF)"))
        return activity to fragment
    }

    private fun finish(fragment: PaymentMethodsFragment): AlertDialog? {
        fragment.click(R.id.finishOrderBtn)
        // Either outcome ends the wait: a refusal or confirmation shows a dialog, and a success
        // starts the order page.
        waitFor("answer") { ShadowDialog.getLatestDialog()?.isShowing == true || shadowOf(fragment.requireActivity()).peekNextStartedActivity() != null }
        // Null when no dialog has been shown in the test; callers that expect a refusal use !! on
        // it.
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    private fun orderPageOpens(activity: Activity) =
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra("url")!!.contains("/orders/1001/page"))

    @Test
    fun schedulingAndPayingOpensTheNewOrdersPage() {
        // Signed in first, so the order is not refused for a missing sign-in as in the next test.
        signIn()
        val home = home(0)
        val address = Address(neighborhood = "Bela Vista")
        home.onStoresFound(address, Api.get().storesFor(address).toBlocking().first())
        (home.await<MenuFragment>().v(R.id.snapView) as RecyclerView).row(0, 3).performClick()
        val scheduler = host(nextStarted(home))
        val schedule = scheduler.await<SchedulerFragment>()
        (schedule.v(R.id.datesRecyclerView) as RecyclerView).row(0, 2).performClick()
        val hours = schedule.v(R.id.hoursRecyclerView) as RecyclerView
        // Row 0 is picked and then row 1, so the chosen hour is the last one clicked, 19:00.
        hours.row(0, 3).performClick()
        hours.row(1, 3).performClick()
        assertEquals("19:00", (hours.row(1, 3).findViewById<TextView>(R.id.scheduleText)).text)
        schedule.click(R.id.continueButton)
        val paying = host(nextStarted(scheduler))
        // The chosen hour reaches the payment screen inside the arguments bundle of the host
        // intent.
        assertEquals("19:00", paying.intent.getBundleExtra("arguments")!!.getString("hour"))
        val fragment = paying.await<PaymentMethodsFragment>()
        (fragment.v(R.id.recyclerView) as RecyclerView).row(1, 2).performClick()
        assertTrue((fragment.v(R.id.noChangeCheckbox) as CheckBox).isChecked)
        assertFalse(fragment.v(R.id.change).isEnabled)
        finish(fragment)
        orderPageOpens(paying)
    }

    @Test
    fun refusedOrdersShowTheServersReason() {
        chooseStore("Bela Vista")
        val (_, fragment) = payment(null)
        // The same fragment is refused three times in turn, first signed out, then with no method
        // chosen, then with too little change, and each time only the message differs.
        var dialog = finish(fragment)!!
        assertEquals("Sign in first", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.dismiss()
        signIn()
        dialog = finish(fragment)!!
        assertEquals("Choose a payment method", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.dismiss()
        (fragment.v(R.id.recyclerView) as RecyclerView).row(0, 2).performClick()
        (fragment.v(R.id.noChangeCheckbox) as CheckBox).isChecked = false
        (fragment.v(R.id.change) as MoneyInput).setText("10")
        dialog = finish(fragment)!!
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Change must be at least"))
    }

    @Test
    fun incompleteProfileIsCompletedThenTheOrderGoesAgain() {
        // The token comes from a Facebook login with fb-token-new, the account that LoginTest
        // shows as lacking a document and birthday.
        AppSettings.instance.token = Api.get().loginWithFacebook(mapOf("token" to "fb-token-new")).toBlocking().first().token
        chooseStore("Bela Vista")
        val (activity, fragment) = payment(1)
        // The refusal dialog's positive button leads to the profile form.
        finish(fragment)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val complete = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignUpSecondStepFragment::class.java.name, shadowOf(activity).nextStartedActivity.getStringExtra("fragment"))
        // The profile is completed on the server before the result returns, so the order that
        // follows is accepted.
        Api.get().updateProfile(User("joao@example.com", "11912345678", "52998224725", "31/05/1990")).toBlocking().first()
        // RESULT_OK from the profile form makes the payment screen send the order again, which
        // opens the order page.
        shadowOf(activity).receiveResult(complete.intent, Activity.RESULT_OK, null)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        orderPageOpens(activity)
    }

    @Test
    fun changedDeliveryFeeIsConfirmedAndTheOrderGoesWithIt() {
        signIn()
        chooseStore("Itaim Bibi")
        // Item 21 at the Itaim Bibi store is the case where the server reports a changed delivery
        // fee.
        val (activity, fragment) = payment(1, 21)
        val dialog = finish(fragment)!!
        assertEquals("The delivery fee changed to R$ 7.50", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // Accepting the new fee sends the order with it and opens the order page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        orderPageOpens(activity)
    }
}
