/*
 * Renders MainActivity with Robolectric's native graphics and saves its screen. After setup and an
 * idle main looper, the decor view is drawn into a bitmap of its own size and written as PNG.
 */
package callfilter.app

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Starts the app on Robolectric, its host here, and writes a picture of the launcher's screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The system property screen picks the path, else target/screen.png under the working
        // directory.
        val png = File(System.getProperty("screen", "target/screen.png")).absoluteFile
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of MainActivity: $png")
    }
}
