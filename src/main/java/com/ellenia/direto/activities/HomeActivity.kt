/*
 * Builds four address tabs in a ViewPager, marks each as opened from the address chooser, and
 * fetches the server config into AppSettings. Fragments that implement AddressInterface get this
 * activity as their parent when they attach. When one of them reports stores for an address, the
 * first store and the address are saved to AppSettings, the chooser is hidden and
 * StoreParentFragment takes over. Sign-in results coming through the login interface return to the
 * store screen on its tab 2.
 */
package com.ellenia.direto.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.ViewPagerAdapter
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.DefaultSchedulers
import com.ellenia.direto.fragments.LoginFragment
import com.ellenia.direto.fragments.MyAddressesFragment
import com.ellenia.direto.fragments.MyLocationFragment
import com.ellenia.direto.fragments.MyStreetFragment
import com.ellenia.direto.fragments.StoreParentFragment
import com.ellenia.direto.fragments.ZipCodeFragment
import com.ellenia.direto.interfaces.AddressInterface
import com.ellenia.direto.interfaces.AddressParentInterface
import com.ellenia.direto.interfaces.LoginActivityInterface
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store
import com.ellenia.direto.utils.AppSettings
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialStore
import com.google.android.material.tabs.TabLayout
import timber.log.Timber

/** The launcher: the address chooser's tabs, then the store screen for the chosen address. */
class HomeActivity : AppCompatActivity(), AddressParentInterface, LoginActivityInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate so that fragments restored during it also get their
        // parent; registering later would miss them.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment -> (fragment as? AddressInterface)?.setParent(this) }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val adapter = ViewPagerAdapter(supportFragmentManager)
        listOf(MyAddressesFragment() to R.string.tab_my_addresses, MyLocationFragment() to R.string.tab_my_location,
            MyStreetFragment() to R.string.tab_street, ZipCodeFragment() to R.string.tab_zip).forEach { (fragment, title) ->
            fragment.arguments = bundleOf("from" to "address_chooser")
            // Fragments and titles are added in the same order, so index i in each list describes
            // the same page.
            adapter.mFragments.add(fragment)
            adapter.mFragmentTitles.add(getString(title))
        }
        val pager = findViewById<ViewPager>(R.id.home_viewpager)
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.home_tabs).setupWithViewPager(pager)
        // The config result is applied on the main thread through DefaultSchedulers; a failure is
        // only logged, and AppSettings is left as it was.
        Api.get().config().compose(DefaultSchedulers()).subscribe({ AppSettings.instance.applyConfig(it) }, { Timber.w(it) })
    }

    override fun onStoresFound(address: Address?, stores: List<Store>?) {
        // A null or empty store list returns here without changing settings or screens; otherwise
        // only the first store is used.
        val store = stores?.firstOrNull() ?: return
        AppSettings.instance.address = address
        AppSettings.instance.store = store
        showStore(0)
    }

    /**
     * Hides the chooser and replaces whatever the store container holds, so repeated calls keep a
     * single store fragment, opened on the given tab.
     */
    fun showStore(tab: Int) {
        findViewById<View>(R.id.chooser).visibility = View.GONE
        supportFragmentManager.beginTransaction()
            .replace(R.id.store_container, StoreParentFragment().apply { arguments = bundleOf("tab" to tab) }).commit()
    }

    fun openLoginActivity() {
        // Request code 3 identifies this launch when its result comes back.
        startActivityForResult(Intent(this, LoginActivity::class.java).putExtra("from", "my_addresses"), 3)
    }

    /**
     * Left empty: this activity keeps no login fragment and fills in no stored credentials.
     */
    override fun setLoginFragment(fragment: LoginFragment) {}

    override fun onLoginScreenShown() {}

    /**
     * Stores the credential, then goes to the same profile tab that a skipped save goes to.
     */
    override fun saveCredential(credential: Credential) {
        CredentialStore.save(credential)
        skipCredentialSave()
    }

    /** Signed in from the store's profile tab: the store screen comes back with the profile. */
    override fun skipCredentialSave() = showStore(2)
}
