package com.ellenia.direto.fragments

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ellenia.brasaBurger.R

/** Outside a store-only brand, the toolbar tells the delivery and takeout modes. */
fun Toolbar.showDeliveryTakeoutTab(fragment: Fragment, view: View?, isStore: Boolean) {
    // A null subtitle removes the subtitle line, so a store-only toolbar shows just its title.
    subtitle = if (isStore) null else fragment.getString(R.string.delivery_takeout)
}
