/*
 * Reads the fragment class name and the argument bundle that IntentsFactory.hostIntent puts in the
 * intent, builds the fragment through the fragment factory, and offers Back to that fragment
 * first.
 */
package com.ellenia.direto.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ellenia.direto.base.BasePresenterFragment

/** Shows the fragment named in its intent, with its arguments, for screens that need only a host. */
class FragmentHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra("fragment")!!)
            fragment.arguments = intent.getBundleExtra("arguments")
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? BasePresenterFragment
        // The activity handles Back when the fragment is missing, is not a BasePresenterFragment,
        // or returns false; only true consumes it.
        if (fragment?.onBackPressed() != true) super.onBackPressed()
    }
}
