/*
 * Opens the home screen with home(0) and checks that its view pager's adapter reports exactly four
 * page titles, in the order listed.
 */
package com.ellenia.direto

import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeActivityTest : AppTest() {
    @Test
    fun launcherShowsTheFourAddressTabs() {
        val pager = home(0).findViewById<ViewPager>(R.id.home_viewpager)
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        assertEquals(listOf("My addresses", "Near me", "Street", "Zip code"), titles)
    }
}
