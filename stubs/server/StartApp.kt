// The start command's runner (not a test): runs the app under Robolectric, its Android host here,
// against the server replacement on 127.0.0.1, prints what the first screen shows and writes a
// screenshot to target/start.png.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellenia.direto.activities.HomeActivity
import com.ellenia.direto.utils.AppSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = StubServer().start()
        org.robolectric.RuntimeEnvironment.getApplication()
        AppSettings.instance.baseUrl = server.url("/").toString()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("The first screen shows:")
        fun print(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
            if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        }
        print(activity.window.decorView)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
        server.shutdown()
    }
}
