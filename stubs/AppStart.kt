/*
 * The start: stands in for launching the app on a phone. It starts the backend replacement, points
 * the app at it (api_base_url), installs the host's stand-ins, launches MainActivity under
 * Robolectric, writes the first screen to target/screenshots/start.png and prints the texts on it.
 * Not a test (surefire's default patterns skip it):
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package net.dalnerel.jamps.seuraksi.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import net.dalnerel.jamps.seuraksi.testing.AppHarness
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @get:Rule
    val app = AppHarness()

    @Test
    fun start() {
        println("Backend replacement: ${app.server.baseUrl}")
        val scenario = app.launch()
        runCatching { app.waitForText(AppHarness.LOGIN_BUTTON, timeoutMillis = 5_000) }
        app.compose.waitForIdle()
        val png = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${png.absolutePath}")
        println("Texts on the first screen:")
        app.compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null })
            texts.forEach { println("  $it") }
        }
    }
}
