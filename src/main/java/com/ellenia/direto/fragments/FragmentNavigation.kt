package com.ellenia.direto.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts a screen over the activity's content; back returns to the one below. */
class FragmentNavigation(private val activity: FragmentActivity) {
    fun push(fragment: Fragment) {
        // add, not replace, keeps the screen below alive; back removes only the top one.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }
}

/**
 * requireActivity throws when the fragment is not attached.
 */
val Fragment.fragmentNavigation get() = FragmentNavigation(requireActivity())
