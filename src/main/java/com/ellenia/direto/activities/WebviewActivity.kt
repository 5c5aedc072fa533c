/*
 * Takes the "url" and "title" extras, appends every pending parameter from the companion to the
 * url as a query parameter, and hands both to ToolBarWebViewFragment.
 */
package com.ellenia.direto.activities

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.ellenia.direto.fragments.ToolBarWebViewFragment

/** Shows a server page in ToolBarWebViewFragment; pending parameters go to the next page it opens. */
class WebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val url = Uri.parse(intent.getStringExtra("url")).buildUpon()
            // Keys and values become strings through toString, so a null value is appended as the
            // text "null".
            pendingParams?.forEach { (key, value) -> url.appendQueryParameter(key.toString(), value.toString()) }
            // Cleared after use so the parameters apply to one page only; the companion field is
            // shared by every instance of this activity.
            pendingParams = null
            val fragment = ToolBarWebViewFragment()
            fragment.arguments = bundleOf("url" to url.toString(), "title" to intent.getStringExtra("title"))
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        var pendingParams: Map<*, *>? = null
    }
}
