package com.ellenia.direto

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.HomeActivity
import com.ellenia.direto.api.Api
import com.ellenia.direto.utils.AppSettings
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.StubServer
import java.time.Duration

/** Runs each test against the server replacement on 127.0.0.1, through the app as it starts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: MockWebServer

    @Before
    fun startServer() {
        server = StubServer().start()
        org.robolectric.RuntimeEnvironment.getApplication()
        AppSettings.instance.baseUrl = server.url("/").toString()
    }

    @After
    fun stopServer() = server.shutdown()

    /** Idles the main looper until the condition holds, while the io threads answer. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun <T : Activity> start(activity: Class<T>): T = Robolectric.buildActivity(activity).setup().get()

    fun home(tab: Int): HomeActivity = start(HomeActivity::class.java).also {
        it.findViewById<ViewPager>(R.id.home_viewpager).currentItem = tab
        waitFor { true }
    }

    fun signIn() {
        val answer = Api.get().login(mapOf("email" to "ana@example.com", "password" to "secret1")).toBlocking().first()
        AppSettings.instance.token = answer.token
    }

    /** The fragment of that type anywhere in the activity, child fragments included. */
    inline fun <reified T : Fragment> FragmentActivity.find(): T? = all(supportFragmentManager).filterIsInstance<T>().firstOrNull()

    fun all(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    inline fun <reified T : Fragment> FragmentActivity.await(): T {
        waitFor(T::class.java.simpleName) { find<T>()?.view != null }
        return find()!!
    }

    fun Fragment.v(id: Int): View = requireView().findViewById(id)

    fun Fragment.type(id: Int, text: String) = (v(id) as TextView).setText(text)

    fun Fragment.text(id: Int) = (v(id) as TextView).text.toString()

    fun Fragment.click(id: Int) = v(id).performClick()

    /** The bars' text views on screen, by their text. */
    fun FragmentActivity.snackbars(): Map<String, View> = bars(window.decorView).associateBy { (it as TextView).text.toString() }

    private fun bars(view: View): List<View> = (if (view.id == R.id.snackbar_text) listOf(view) else emptyList()) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { bars(group.getChildAt(it)) } } ?: emptyList())

    fun logged(text: String) = ShadowLog.getLogs().any { it.msg?.contains(text) == true }

    fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity
}
