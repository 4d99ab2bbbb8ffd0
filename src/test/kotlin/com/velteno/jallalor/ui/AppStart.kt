/*
 * Starts the server and launches MainActivity with no assertions, then waits until the scene is
 * Home. It advances the Compose clock by one second, draws the whole decor view into a bitmap and
 * saves it as a PNG. Last, it prints every text in the Compose semantics tree. The native graphics
 * mode is what makes the drawing produce real pixels in the saved image.
 */
package com.velteno.jallalor.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.nav.AppViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File

/**
 * The start command (README): starts the server stand-in, launches MainActivity under Robolectric,
 * waits for Home, writes target/screenshots/home.png and prints the texts on the screen.
 * Not a test (no *Test name): run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // The server is created before launch so the app has something to connect to as it starts.
        TestServer.server
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(30_000) { AppViewModel.instance.scene.value == AppViewModel.Scene.Home }
        // Advancing the main clock by 1,000 ms lets time-driven animations move on before the
        // screen is captured.
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            // The bitmap matches the decor view's size, so the whole window is drawn into it.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target/screenshots/home.png")
            // mkdirs creates the screenshots folder when it is missing; the relative path always
            // has a parent folder.
            out.parentFile!!.mkdirs()
            // PNG is lossless, so the quality value of 100 has no effect.
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath}")
        }
        // Each Compose root is visited, so text in separate windows such as dialogs is printed
        // too.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                // A node's own texts print before its children's, giving a depth-first, top-down
                // listing.
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                node.children.forEach { walk(it) }
            }
            walk(root)
        }
    }
}
