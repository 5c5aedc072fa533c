/*
 * Profile tab for a signed-in user. Its view is a bare RecyclerView. setupViews fetches the user's
 * cards through the presenter's call helper, then installs a ProfileAdapter with one row per card
 * followed by a sign-out row.
 */
package com.ellenia.direto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.HomeActivity
import com.ellenia.direto.adapters.ProfileAdapter
import com.ellenia.direto.adapters.ProfileAdapter.ProfileItems
import com.ellenia.direto.api.Api
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.interfaces.NavigationTabInterface
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.ProfileCard
import com.ellenia.direto.utils.AppSettings

/** The signed-in Profile tab: sign out and the user's cards. */
class ProfileFragment : BasePresenterFragment(), NavigationTabInterface {
    override fun createPresenter() = BasePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(context) }

    override fun setupViews() = loadCards()

    /**
     * presenter!! throws if no presenter is attached. Errors take call's default handler, which
     * passes the message to the view's showError.
     */
    private fun loadCards(): Unit = with(presenter!!) {
        // Sign-out clears the token, resets authState to plain Load and calls
        // HomeActivity.showStore(2); the cast throws if another activity hosts this fragment.
        Api.get().cards().call { cards ->
            val signOut = ProfileItems(getString(R.string.log_out), action = {
                AppSettings.instance.token = null
                AppSettings.instance.authState.value = AuthenticationState.Load()
                (activity as HomeActivity).showStore(2)
            })
            // Each card row removes that card by id, then reruns loadCards to rebuild the whole
            // adapter. The safe cast skips the update when the view is gone.
            val cardRows = cards.map { card ->
                ProfileItems(profileCard = ProfileCard(card), action = { Api.get().removeCard(card.id).call { loadCards() } })
            }
            (this@ProfileFragment.view as? RecyclerView)?.adapter = ProfileAdapter(cardRows + signOut)
        }
    }
}
