/*
 * Shows a web view under its own toolbar. onCreateView inflates the layout, hands the web view,
 * root view and connection-issue view to the inherited fields, and reads the toolbar title from
 * the "title" argument. setupToolbar follows the store flag to update the parent's toolbar tab.
 * Outside a StoreParentFragment it also makes the toolbar the activity's action bar, with an up
 * arrow that triggers back navigation. The options menu adds a refresh item that reloads the page.
 * View lookups go through mViewCache, which is emptied whenever the view hierarchy goes away.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.ellenia.brasaBurger.R
import com.ellenia.direto.interfaces.NavigationTabInterface
import com.ellenia.direto.utils.AppSettings

import icepick.State

open class ToolBarWebViewFragment : GenericWebViewFragment(), NavigationTabInterface {

    override fun onTabSelected() = Unit
    override fun onTabUnselected() = Unit
    override fun onBackPressed() = false

    @State @JvmField var mToolbarTitle = ""
    @JvmField val mViewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_toolbar_web_view, container, false)

        rootView = view
        webView = view.findViewById<WebView>(R.id.webview)

        connectionIssueView = view.findViewById(R.id.connection_issue)
        // Applies the current error state to the newly inflated view, so a recreated view shows
        // the same connection issue.
        updateConnectionIssue(hasError)

        // Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
        setHasOptionsMenu(true)

        // Get toolbar title from arguments
        if (arguments != null) {
            // The null check comes first because requireArguments throws when there are no
            // arguments; a missing "title" key yields an empty title.
            mToolbarTitle = requireArguments().getString("title", "")
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so findCachedViewById cannot return them for the
        // next view.
        mViewCache.clear()
    }

    override fun setupToolbar() {
        super.setupToolbar()
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed; each
        // emission passes the parent fragment, its view and the flag to the cached toolbar.
        AppSettings.instance.isStore.observe(viewLifecycleOwner, Observer { isStore ->
            parentFragment?.apply {
                (findCachedViewById(R.id.toolbar) as Toolbar?)
                        ?.showDeliveryTakeoutTab(this, view, isStore)
            }
        })
        if (parentFragment !is StoreParentFragment) {
            (findCachedViewById(R.id.toolbar) as Toolbar?)
                    ?.also {
                        it.title = mToolbarTitle
                    }

            (activity as AppCompatActivity).setSupportActionBar(
                    findCachedViewById(R.id.toolbar) as Toolbar?)

            if (parentFragment !is StoreParentFragment) {
                (activity as AppCompatActivity).supportActionBar
                        ?.setDisplayHomeAsUpEnabled(true)
                (findCachedViewById(R.id.toolbar) as Toolbar?)?.also {
                    it.setNavigationOnClickListener {
                        activity?.onBackPressed()
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.webview_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The base class handles the item first; refresh is only checked when it declines.
        if (super.onOptionsItemSelected(item)) {
            return true
        }

        when (item.itemId) {
            R.id.refresh -> {
                // Throws if the web view was never set.
                webView!!.reload()
                return true
            }
        }

        return false
    }

    override fun clearViews() {
        mViewCache.clear()
    }

    /**
     * Returns a cached view or looks it up in the current hierarchy. Only found views are cached,
     * so a miss is retried on the next call, and the method returns null while the fragment has no
     * view.
     */
    fun findCachedViewById(id: Int): View? {
        var view = mViewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view == null) {
                return null
            }
            mViewCache[id] = view
        }
        return view
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
