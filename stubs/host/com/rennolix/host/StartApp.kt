// The host's part of a start, as a device would do it: Robolectric creates RennolixApp from the
// manifest and launches MainActivity (with the deep link given as -Dstart.link=…, if any), against
// the backend stand-in. It then prints the texts on screen and writes target/start-N.png, one per
// window (the activity, then any dialog). Run by the README's start command.
package com.rennolix.host

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rennolix.app.MainActivity
import com.rennolix.stub.BackendStub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun start() {
        BackendStub().start().use { backend ->
            System.setProperty("rennolix.api.base", backend.baseUrl)
            val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            System.getProperty("start.link")?.takeIf { it.isNotBlank() }?.let {
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(it)
            }
            ActivityScenario.launch<MainActivity>(intent).use {
                compose.mainClock.advanceTimeBy(System.getProperty("start.wait", "3000").toLong())
                compose.waitForIdle()
                val roots = compose.onAllNodes(isRoot())
                roots.fetchSemanticsNodes().forEachIndexed { i, root ->
                    println("== window ${i + 1}")
                    texts(root).forEach { println(it) }
                }
                // Each window's view tree drawn into a bitmap (Robolectric's native graphics).
                val windows = WindowManagerGlobal.getInstance()
                windows.viewRootNames.map(windows::getRootView).forEachIndexed { i, view ->
                    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File("target/start-${i + 1}.png")
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("screenshot: ${file.path}")
                }
            }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() },
        ) + node.children.flatMap(::texts)
}
