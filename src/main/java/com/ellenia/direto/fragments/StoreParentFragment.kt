/*
 * Store screen. setupViews builds a three-tab pager: Menu, the store's info page, and either
 * sign-in or profile depending on whether a token exists. It wires tab selection callbacks, opens
 * the tab named by the "tab" argument, and shows loyalty text as an indefinite bar. Each resume
 * fetches a signed-in user's last order and, when it is in progress, shows a clickable bar for it.
 * View lookups go through a cache that outlives the view, and the bar callbacks and
 * animateViewPagerOffset rely on it.
 */
package com.ellenia.direto.fragments

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.ViewPagerAdapter
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.interfaces.NavigationTabInterface
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.utils.AppSettings
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

/** The chosen store: Menu, Info and Profile tabs, with the last-order and loyalty bars. */
class StoreParentFragment : BasePresenterFragment() {
    /**
     * Holds the loyalty bar; it is set only when the store has loyalty text.
     */
    var customSnackBar: Snackbar? = null
    /** Held here: the bar manager keeps a bar queued behind another only weakly. */
    private var lastOrderBar: Snackbar? = null

    override fun createPresenter() = BasePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_store_parent, container, false)

    private val viewCache = mutableMapOf<Int, View>()

    /** Kept after the view goes, so a bar dismissed later still finds the pager it moved. */
    fun findCachedViewById(id: Int): View? = viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    override fun setupViews() {
        // Clearing first drops views cached from an earlier view instance, so lookups bind to the
        // new layout.
        viewCache.clear()
        val settings = AppSettings.instance
        val store = settings.store
        val profile: Fragment = if (settings.token == null) AuthenticationFragment() else ProfileFragment()
        val info = ToolBarWebViewFragment().apply {
            // With storeId 7, the info tab loads baseUrl followed by stores/7/page; the title is
            // the store name or null.
            arguments = bundleOf("url" to settings.baseUrl + "stores/${settings.storeId}/page", "title" to store?.name)
        }
        val adapter = ViewPagerAdapter(childFragmentManager)
        // This order fixes the positions as 0 Menu, 1 Info and 2 Profile, which the "tab" argument
        // and onPageSelected use.
        listOf(MenuFragment() to R.string.tab_menu, info to R.string.tab_info, profile to R.string.tab_profile).forEach {
            adapter.mFragments.add(it.first)
            adapter.mFragmentTitles.add(getString(it.second))
        }
        val pager = findCachedViewById(R.id.storeParentViewpager) as ViewPager
        pager.adapter = adapter
        (findCachedViewById(R.id.storeParentTabs) as TabLayout).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Remembers the previous page so it can be told it was unselected; it starts at the
            // pager's current item.
            var selected = pager.currentItem

            override fun onPageSelected(position: Int) {
                (adapter.getItem(selected) as? NavigationTabInterface)?.onTabUnselected()
                (adapter.getItem(position) as? NavigationTabInterface)?.onTabSelected()
                selected = position
            }
        })
        // getInt returns 0 when "tab" is missing, which opens Menu.
        pager.currentItem = requireArguments().getInt("tab")
        // The !! throws if the container is missing from the layout; the empty OK action still
        // dismisses the bar.
        store?.loyalty?.let { loyalty ->
            customSnackBar = Snackbar.make(findCachedViewById(R.id.store_parent_container)!!, loyalty, Snackbar.LENGTH_INDEFINITE)
                .addCallback(ShowLoyaltyProgramSnackBarCallback(this))
                .setAction(R.string.ok) { }
                .apply { show() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Signed-out users make no last-order request.
        if (AppSettings.instance.token == null) return
        with(presenter!!) {
            // Non-connection errors reach the empty handler and are dropped; connection failures
            // still take call's retry path when the fragment has an anchor view.
            Api.get().lastOrder().call({}) { order ->
                val container = findCachedViewById(R.id.store_parent_container) ?: return@call
                // Orders that are not in progress get no bar.
                if (!order.inProgress) return@call
                // Each resume that finds an in-progress order builds a new bar; tapping it passes
                // the order id to SetUpLastOrderStatusLambda.
                lastOrderBar = Snackbar.make(container, getString(R.string.last_order, order.id, order.status), Snackbar.LENGTH_INDEFINITE)
                    .addCallback(SetUpLastOrderStatusCallback(this@StoreParentFragment))
                    .apply { view.setOnClickListener { SetUpLastOrderStatusLambda(this@StoreParentFragment).invoke(order.id) } }
                    .apply { show() }
            }
        }
    }

    companion object {
        /** Moves the pager's content up by a bar's height while the bar shows, and back after. */
        fun animateViewPagerOffset(fragment: StoreParentFragment, viewPager: ViewPager, from: Int, to: Int) {
            ValueAnimator.ofInt(from, to).apply {
                // Updates stop once the fragment's view is gone; animating from 0 to 120 sets the
                // bottom padding through every value in between.
                addUpdateListener { if (fragment.view != null) viewPager.setPadding(0, 0, 0, it.animatedValue as Int) }
            }.start()
        }
    }
}
