/*
 * Runs one screen of the app under Robolectric with native graphics and reports what it shows. The
 * activity comes from the activity system property, or else from the package's launch intent, and
 * the backend property sets the base URL. The main looper then runs for about three seconds, after
 * which the visible texts and a PNG of the decor view are written out.
 */
package co.valmera.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric against a running backend (README): the launcher activity, or
 * -Dactivity; prints what the screen shows and saves target/screenshot.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        TestBackend.dataManager.baseUrl = System.getProperty("backend", "http://localhost:8080/")
        val name = System.getProperty("activity") ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, Intent()).setup().get()
        // The condition is never true, so waitUntil idles the main looper until its 3000 ms
        // timeout throws. runCatching discards that error, which leaves a fixed wait for backend
        // answers.
        runCatching { TestBackend.waitUntil(3_000) { false } }
        val root = activity.window.decorView
        println("Screen: $name\nTitle: ${activity.title}")
        texts(root).forEach { println("  $it") }
        // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid out
        // still gets a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree, so no text under a gone or invisible parent is
        // printed.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
