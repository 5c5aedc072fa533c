/*
 * Pages come from two parallel lists that callers fill in step, so titles need an entry at every
 * fragment index. With BEHAVIOR_SET_USER_VISIBLE_HINT, the pager reports page visibility through
 * setUserVisibleHint.
 */
package com.ellenia.direto.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
    val mFragments = mutableListOf<Fragment>()
    val mFragmentTitles = mutableListOf<String>()

    override fun getCount() = mFragments.size
    override fun getItem(position: Int) = mFragments[position]
    override fun getPageTitle(position: Int): CharSequence = mFragmentTitles[position]
}
