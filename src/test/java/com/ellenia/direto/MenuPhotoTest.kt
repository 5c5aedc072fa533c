/*
 * Covers the menu's search and the photo screen. The first test feeds a neighborhood's stores
 * straight into the home activity and waits for three menu items. It then rebinds the menu's
 * search holder to a fresh view model and checks that the old model no longer drives the list or
 * adds text watchers, before searching and opening a photo. The photo helper hosts PhotoFragment
 * in FragmentHostActivity through IntentsFactory.hostIntent, and waits until loading ends before
 * returning the host and its image view.
 */
package com.ellenia.direto

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.FragmentHostActivity
import com.ellenia.direto.activities.HomeActivity
import com.ellenia.direto.adapters.ItemAdapter
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.fragments.MenuFragment
import com.ellenia.direto.fragments.PhotoFragment
import com.ellenia.direto.holders.PizzaItemSearchViewHolder
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.viewmodel.PizzaItemSearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MenuPhotoTest : AppTest() {
    @Test
    fun typingFiltersTheItemsAndClearingHidesTheSearch() {
        val activity = home(0)
        val address = Address(neighborhood = "Bela Vista")
        // onStoresFound is called directly with the server's stores, skipping the address-picking
        // screens.
        activity.onStoresFound(address, Api.get().storesFor(address).toBlocking().first())
        val menu = activity.await<MenuFragment>()
        val all = { menu.v(R.id.snapView) as RecyclerView }
        waitFor("menu") { all().adapter?.itemCount == 3 && all().findViewHolderForAdapterPosition(0) != null }
        assertEquals("X-Burger", menu.text(R.id.itemName))
        // The fragment's root view is itself a RecyclerView, and its first row is the search
        // holder that owns the item list.
        val holder = (menu.requireView() as RecyclerView).findViewHolderForAdapterPosition(0) as PizzaItemSearchViewHolder
        val first = holder.viewModel!!
        // The watcher count before rebinding; binding a new view model must not leave an extra
        // watcher on the search field.
        val watchers = shadowOf(menu.v(R.id.search) as EditText).watchers.size
        holder.bind(PizzaItemSearchViewModel(AppSettings.instance.storeId))
        waitFor("rebound menu") { all().adapter === holder.viewModel!!.completeAdapter.value }
        // Changing the old model's adapter after the rebind must not reach the list, which still
        // shows three items.
        first.completeAdapter.value = ItemAdapter(emptyList())
        assertEquals(3, all().adapter!!.itemCount)
        assertEquals(watchers, shadowOf(menu.v(R.id.search) as EditText).watchers.size)
        waitFor { all().findViewHolderForAdapterPosition(0) != null }
        val search = menu.v(R.id.recyclerViewSearch) as RecyclerView
        menu.click(R.id.searchIcon)
        assertEquals(View.VISIBLE, search.visibility)
        menu.type(R.id.search, "sal")
        waitFor("search") { (search.adapter as? ItemAdapter)?.items?.map { it.name } == listOf("X-Salada") }
        menu.click(R.id.clearSearch)
        // Clearing removes the search adapter rather than only hiding the list.
        waitFor("hidden") { search.adapter == null }
        all().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemImage).performClick()
        val photo = nextStarted(activity)
        // The photo screen receives the image path relative to the server, under image_url in an
        // arguments bundle.
        assertEquals("images/burger.png", photo.getBundleExtra("arguments")!!.getString("image_url"))
    }

    private fun photo(image: String): Pair<FragmentHostActivity, ImageView> {
        val intent = IntentsFactory.hostIntent(RuntimeEnvironment.getApplication(), PhotoFragment::class.java, bundleOf("image_url" to image))
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        val fragment = host.await<PhotoFragment>()
        // isLoading must turn false after a failed load too; the broken-image case depends on
        // that.
        waitFor("image") { !fragment.isLoading }
        return host to fragment.v(R.id.imageView) as ImageView
    }

    @Test
    fun photoLoadsTheServersImageOrShowsTheBrokenImage() {
        val (host, image) = photo("images/burger.png")
        // 8 is the intrinsic width of the image the mock server serves for burger.png, so the
        // decoded server image is what is shown.
        assertEquals(8, image.drawable.intrinsicWidth)
        host.onBackPressed()
        assertTrue(host.isFinishing)
        val (_, broken) = photo("images/missing.png")
        // A failed load switches to the broken-image drawable, centered.
        assertEquals(ImageView.ScaleType.CENTER, broken.scaleType)
        assertEquals(R.drawable.ic_broken_image_black_96dp, shadowOf(broken.drawable).createdFromResId)
    }
}
