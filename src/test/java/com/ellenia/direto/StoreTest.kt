/*
 * Tests the store screen that HomeActivity shows once stores are found for an address, along with
 * WebviewActivity. store opens home, hands it the server's stores for a neighborhood and selects a
 * page of the store pager; page 1 holds the info web view and page 2 the profile. @Config fixes
 * the screen at 360 by 1000 dp for every test. activity.snackbars() maps each shown bar's text to
 * a view inside that bar, so bars are found and clicked by their message.
 */
package com.ellenia.direto

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.HomeActivity
import com.ellenia.direto.activities.WebviewActivity
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.fragments.AuthenticationFragment
import com.ellenia.direto.fragments.LoginFragment
import com.ellenia.direto.fragments.ProfileFragment
import com.ellenia.direto.fragments.StoreParentFragment
import com.ellenia.direto.fragments.ToolBarWebViewFragment
import com.ellenia.direto.model.Order
import com.ellenia.direto.model.entity.Address
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h1000dp")
class StoreTest : AppTest() {
    /** The store screen as the address chooser opens it. */
    private fun store(neighborhood: String, tab: Int = 0): HomeActivity {
        val activity = home(0)
        val address = Address(neighborhood = neighborhood)
        activity.onStoresFound(address, Api.get().storesFor(address).toBlocking().first())
        val store = activity.await<StoreParentFragment>()
        (store.v(R.id.storeParentViewpager) as ViewPager).currentItem = tab
        return activity
    }

    @Test
    fun infoTabShowsTheStorePageWithItsToolbarAndConnectionIssue() {
        val activity = store("Itaim Bibi", 1)
        val info = activity.await<ToolBarWebViewFragment>()
        val web = info.v(R.id.webview) as WebView
        // The info page loads from the mock server; for this neighborhood the store's page is
        // /stores/2/page.
        assertEquals(server.url("/stores/2/page").toString(), shadowOf(web).lastLoadedUrl)
        // The toolbar subtitle is filled in after the page starts, so it is waited for.
        waitFor { (info.v(R.id.toolbar) as Toolbar).subtitle == info.getString(R.string.delivery_takeout) }
        // A main-frame request for the current url, built by hand because onReceivedError needs
        // one.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(web.url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "offline"
        }
        // The client is called directly, as the WebView would call it after a failed main-frame
        // load, and the connection-issue view must appear.
        shadowOf(web).webViewClient.onReceivedError(web, request, error)
        assertEquals(View.VISIBLE, info.v(R.id.connection_issue).visibility)
    }

    @Test
    fun webViewActivityHandsItsPendingParamsToThePageItOpens() {
        // pendingParams is static: set before the activity starts, it is appended as a query to
        // the url it opens and then reset to null, so it is used only once.
        WebviewActivity.pendingParams = mapOf("order" to "1001")
        val intent = IntentsFactory.webViewIntent(null, server.url("/terms").toString(), "Terms")
        val activity = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        val page = activity.await<ToolBarWebViewFragment>()
        assertEquals(server.url("/terms?order=1001").toString(), shadowOf(page.v(R.id.webview) as WebView).lastLoadedUrl)
        assertEquals(null, WebviewActivity.pendingParams)
        assertEquals("Terms", activity.supportActionBar!!.title)
    }

    @Test
    fun lastOrderUnderWayShowsABarThatOpensTheOrderPage() {
        signIn()
        // An order is posted first, so the store screen finds an order under way and shows its
        // bar.
        Api.get().postOrder(Order(1, 11, "2026-12-14", "18:00", "card", "", 5.0)).toBlocking().first()
        val activity = store("Bela Vista")
        waitFor("order bar") { "Order #1001: Preparing" in activity.snackbars() }
        (activity.snackbars().getValue("Order #1001: Preparing").parent.parent as View).performClick()
        val page = nextStarted(activity)
        // The order page url carries the current store as a query: store=1 for Bela Vista.
        assertEquals(server.url("/orders/1001/page?store=1").toString(), page.getStringExtra("url"))
        // Opening the order page logs orders/status_bar_view.
        assertTrue(logged("orders/status_bar_view"))
    }

    @Test
    fun loyaltyTextShowsABarThatGoesWhenDismissed() {
        val activity = store("Bela Vista")
        waitFor("loyalty bar") { "Every 10th burger is on us" in activity.snackbars() }
        // The bar holds both the text and its action, and the action dismisses it.
        val bar = activity.snackbars().getValue("Every 10th burger is on us").parent as View
        bar.findViewById<View>(R.id.snackbar_action).performClick()
        waitFor { activity.snackbars().isEmpty() }
    }

    @Test
    fun profileTabSignsInInsideTheStoreThenListsCardsThatCanBeRemovedAndSignsOut() {
        val activity = store("Bela Vista", 2)
        // Signed out, the profile page first shows the authentication fragment, with the login
        // form inside it.
        activity.await<AuthenticationFragment>()
        val login = activity.await<LoginFragment>()
        login.type(R.id.email, "ana@example.com")
        login.type(R.id.password, "secret1")
        login.click(R.id.login_button)
        val profile = activity.await<ProfileFragment>()
        val list = profile.requireView() as RecyclerView
        // Three rows: two cards and a last row that signs out, as the end of the test shows.
        waitFor("cards") { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Final 4242", profile.text(R.id.cardNumber))
        assertTrue(card.findViewById<View>(R.id.expandButton).isShown)
        // Clicking a card expands it and turns its expand arrow 180 degrees.
        card.performClick()
        assertEquals(180f, card.findViewById<ImageView>(R.id.expandButton).rotation)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The second card shows the not-defined text for its billing address and the default
        // holder string.
        assertTrue(second.findViewById<android.widget.TextView>(R.id.billingAddress).text.endsWith(profile.getString(R.string.not_defined)))
        assertEquals(profile.getString(R.string.holder), second.findViewById<android.widget.TextView>(R.id.holder).text.toString())
        card.findViewById<View>(R.id.removeCard).performClick()
        waitFor("card removed") { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        // After the removal the sign-out row moves to position 1, and clicking it returns the page
        // to the authentication fragment.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.await<AuthenticationFragment>()
    }
}
