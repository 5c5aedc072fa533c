/*
 * Drives the nearby-addresses tab of the home screen under Robolectric. locate grants the
 * fine-location permission and plants a last known GPS fix; the tab then asks the mock server for
 * addresses and fills its list. failOnce wraps the server's current dispatcher so that one chosen
 * path fails a single time, which lets each test reach a retry path. The activity and tab are
 * lazy, so tests that call locate before touching them start the screen with the fix already in
 * place. The no-GPS test instead reads the tab before any fix exists.
 */
package com.ellenia.direto

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.AddressSecondStepFragment
import com.ellenia.direto.fragments.MyLocationFragment
import com.ellenia.direto.fragments.StoreParentFragment
import com.ellenia.direto.presenters.MyLocationPresenter
import com.ellenia.direto.widgets.SnackbarContentLayout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LocationTest : AppTest() {
    /**
     * Built on first use, so a locate or failOnce call placed before the first read of activity,
     * tab or list takes effect before the screen starts.
     */
    private val activity by lazy { home(1) }
    private val tab by lazy { activity.await<MyLocationFragment>() }
    /**
     * A getter rather than a stored value, so each read looks the view up again in the tab's
     * current layout.
     */
    private val list get() = tab.v(R.id.my_location_recyclerView) as RecyclerView

    private fun locate(latitude: Double, longitude: Double) {
        val app = RuntimeEnvironment.getApplication()
        // Without this grant the tab stays in its no-GPS state, as the second test shows before it
        // calls locate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
        }
        // The fix is only set as the GPS provider's last known location; no location updates are
        // sent.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** Fails the first answer to a path in the given way, then lets the server answer. */
    private fun failOnce(path: String, failure: MockResponse) {
        // Captured before the swap, so every other request, and the same path after its single
        // failure, still reach the original dispatcher.
        val stub = server.dispatcher
        // Shared with the dispatcher object below; once it is true, the wrapper only forwards.
        var failed = false
        server.dispatcher = object : Dispatcher() {
            // Matches by prefix, so a request whose path has a query after the given path also
            // counts as the one to fail.
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (!failed && request.path!!.startsWith(path)) failure.also { failed = true } else stub.dispatch(request)
        }
    }

    /**
     * The list counts as shown only when it is visible and holds exactly three rows, the count
     * every locate(-23.5614, -46.6559) test expects.
     */
    private fun listShown() = waitFor("nearby list") { list.visibility == View.VISIBLE && list.adapter!!.itemCount == 3 }

    @Test
    fun nearestAddressesListAndPickingOneReachesTheStore() {
        locate(-23.5614, -46.6559)
        listShown()
        // A row's view holder can lag behind the adapter's item count, so the click waits until
        // the holder is laid out.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val second = activity.await<AddressSecondStepFragment>()
        second.click(R.id.confirm_address_button)
        activity.await<StoreParentFragment>()
    }

    @Test
    fun withoutPermissionTheNoGpsStateOpensTheLocationSettings() {
        assertEquals(View.VISIBLE, tab.v(R.id.empty_view_container).visibility)
        assertEquals(tab.getString(R.string.turn_on_gps), tab.text(R.id.empty_view_button))
        tab.click(R.id.empty_view_button)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.action)
        // The result code is not what matters here: with no fix the step stays NO_GPS, and after
        // locate the same cancelled result is enough to load the list.
        tab.onActivityResult(1, Activity.RESULT_CANCELED, null)
        assertEquals(MyLocationPresenter.CurrentStep.NO_GPS, tab.currentStep)
        locate(-23.5614, -46.6559)
        tab.onActivityResult(1, Activity.RESULT_CANCELED, null)
        listShown()
    }

    @Test
    fun noAddressNearShowsTheEmptyViewWhoseButtonOpensTheCompleteForm() {
        locate(0.0, 0.0)
        // A fix at 0.0, 0.0 gets no address back, so the presenter flags addressNotFound, shows a
        // toast and relabels the empty-view button.
        waitFor { (tab.presenter as MyLocationPresenter).addressNotFound }
        assertEquals(tab.getString(R.string.no_address_found), ShadowToast.getTextOfLatestToast())
        assertEquals(tab.getString(R.string.address_not_found), tab.text(R.id.empty_view_button))
        tab.click(R.id.empty_view_button)
        val second = activity.await<AddressSecondStepFragment>()
        assertEquals(View.VISIBLE, second.v(R.id.street_wrapper).visibility)
    }

    @Test
    fun failingBrandInfoOffersARetryBarWhoseRetrySucceeds() {
        locate(-23.5614, -46.6559)
        failOnce("/brand", MockResponse().setResponseCode(500))
        lateinit var bar: SnackbarContentLayout
        waitFor("retry bar") {
            // The lambda returns false until the snackbar text view exists and its parent is a
            // SnackbarContentLayout, then keeps that layout for the checks below.
            bar = activity.window.decorView.findViewById<View>(R.id.snackbar_text)?.parent as? SnackbarContentLayout ?: return@waitFor false
            true
        }
        assertEquals(tab.getString(R.string.brand_info_error), bar.messageView!!.text.toString())
        bar.actionView!!.performClick()
        listShown()
    }

    @Test
    fun lostConnectionOffersOneBarWhoseRetryLoadsAgain() {
        locate(-23.5614, -46.6559)
        // The socket closes as the first nearby request starts, so the app gets a connection
        // failure rather than an HTTP error code.
        failOnce("/addresses/nearby", MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        waitFor("connection bar") { tab.getString(R.string.connection_error) in activity.snackbars() }
        activity.window.decorView.findViewById<View>(R.id.snackbar_action).performClick()
        listShown()
        // A lower bound only: besides the dropped nearby request and its retry, the screen makes
        // other calls, such as the /brand request the previous test fails.
        assertTrue(server.requestCount >= 4)
    }
}
