/*
 * Builds the app's intents. hostIntent names a fragment class for FragmentHostActivity to show,
 * and the web intents point WebviewActivity at pages under the AppSettings base URL.
 */
package com.ellenia.direto.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.FragmentHostActivity
import com.ellenia.direto.activities.WebviewActivity
import com.ellenia.direto.fragments.SignUpSecondStepFragment
import com.ellenia.direto.model.wrapper.MissingField
import com.ellenia.direto.utils.AppSettings

object IntentsFactory {
    private const val PACKAGE = "com.ellenia.brasaBurger"

    /**
     * Passes the class name, not the class, so FragmentHostActivity can rebuild the fragment by
     * name through the fragment factory; an empty bundle is sent when no arguments are given.
     */
    fun hostIntent(context: Context, fragment: Class<out Fragment>, arguments: Bundle = Bundle()): Intent =
        Intent(context, FragmentHostActivity::class.java).putExtra("fragment", fragment.name).putExtra("arguments", arguments)

    /** Built without a context, so a caller may make it before knowing it has an activity. */
    fun webViewIntent(context: Context?, url: String, title: String?): Intent =
        Intent().setClassName(PACKAGE, WebviewActivity::class.java.name).putExtra("url", url).putExtra("title", title)

    fun getOrderForm(context: Context, orderId: Long, appOptions: Map<String, String>): Intent {
        // For order 42 with options {a=b}, the url becomes <baseUrl>orders/42/page?a=b, with each
        // option encoded as a query parameter.
        val url = Uri.parse(AppSettings.instance.baseUrl + "orders/$orderId/page").buildUpon()
        appOptions.forEach { (key, value) -> url.appendQueryParameter(key, value) }
        return webViewIntent(context, url.toString(), context.getString(R.string.order_details))
    }

    /**
     * The title comes from the application instance because context may be null; the store id goes
     * into the query string.
     */
    fun orderStatusIntent(context: Context?, orderId: Long, storeId: Long, fromPush: Boolean): Intent =
        webViewIntent(context, AppSettings.instance.baseUrl + "orders/$orderId/page?store=$storeId",
            DeliveryApplication.instance.getString(R.string.order_details))

    /**
     * Field names are joined with commas, so the fields name and phone arrive as "name,phone" in
     * the errorField argument.
     */
    fun getCompleteProfile(context: Context, missingFields: List<MissingField>): Intent =
        hostIntent(context, SignUpSecondStepFragment::class.java,
            bundleOf("errorField" to missingFields.joinToString(",") { it.field }))
}
