package com.lanreno.orders.terminal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command of the README (not part of the test suite): Robolectric creates App, then the
 * manifest's launcher activity is started and every activity it hands over to is followed. Prints
 * the activity that ends up showing and its texts, and saves that screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            println("Starting ${intent.component?.className}")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            intent = shadowOf(activity).nextStartedActivity
        }
        val shown = activity!!
        println("Showing: ${shown.javaClass.name}")
        texts(shown.window.decorView).forEach { println("  text: $it") }
        val root = shown.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
