/*
 * Tab selection hooks default to nothing; each tab must answer back presses with a Boolean.
 */
package com.ellenia.direto.interfaces

interface NavigationTabInterface {
    fun onTabSelected() {}
    fun onTabUnselected() {}
    fun onBackPressed(): Boolean
}
