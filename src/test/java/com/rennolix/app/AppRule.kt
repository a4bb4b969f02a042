package com.rennolix.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.OpenableColumns
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.children
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rennolix.app.core.network.TokenPair
import com.rennolix.app.di.rennolixDataStore
import com.rennolix.stub.BackendStub
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * Runs the app as the host does: the backend stand-in on 127.0.0.1 (over https if asked), a clean
 * store, then MainActivity launched by Robolectric (optionally with a deep link).
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class AppRule(private val https: Boolean = false) : TestRule {
    val compose: ComposeTestRule = createEmptyComposeRule(StandardTestDispatcher())
    lateinit var backend: BackendStub
    var scenario: ActivityScenario<MainActivity>? = null
    val app: RennolixApp get() = ApplicationProvider.getApplicationContext()

    override fun apply(base: Statement, description: Description): Statement {
        val withCompose = compose.apply(object : Statement() {
            override fun evaluate() {
                backend = BackendStub(https).start()
                // Over https the app's clients must trust the stand-in's certificate.
                backend.tls?.trustInThisJvm()
                System.setProperty("rennolix.api.base", backend.baseUrl)
                // Compose's clock moves only when a test waits (see settle), so the app's endless
                // polls (update check, incoming calls) can't keep Compose from ever being idle.
                compose.mainClock.autoAdvance = false
                // The DataStore lives as long as the process, so each test starts from an empty one.
                runBlocking { app.rennolixDataStore.edit { it.clear() } }
                try {
                    base.evaluate()
                } finally {
                    scenario?.close()
                    backend.close()
                }
            }
        }, description)
        return object : Statement() {
            override fun evaluate() {
                // State written after an earlier test's screens were gone would otherwise leave the
                // global snapshot with changes nobody applies, and Compose never idle.
                Snapshot.sendApplyNotifications()
                withCompose.evaluate()
            }
        }
    }

    fun launch(link: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(app, MainActivity::class.java)
        if (link != null) {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(link)
        }
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    /** Stores consent (and a session, when [tokens] are given) as an earlier start would have. */
    fun preset(agreed: Boolean = true, tokens: TokenPair? = null) = runBlocking {
        val graph = app.generatedComponent() as RennolixApp_HiltComponents.SingletonC
        if (agreed) com.rennolix.app.core.data.PrivacyStore(app.rennolixDataStore).setAgreed(true)
        tokens?.let { graph.tokenStore().save(it, startSession = true) }
    }

    /** A stand-in account, signed in on this device as a login would leave it (consent given). */
    fun signIn(phone: String = "13800000001"): com.rennolix.stub.Accounts.Account {
        preset(agreed = true, tokens = tokensFor(phone))
        return backend.accounts.byPhone(phone)!!
    }

    /** Tokens the stand-in issues for the account of [phone], created if new. */
    fun tokensFor(phone: String): TokenPair {
        val account = backend.accounts.byPhone(phone) ?: backend.accounts.create(phone)
        val tokens = backend.accounts.tokens(account)
        return TokenPair(tokens.getValue("accessToken").jsonPrimitive.content, tokens.getValue("refreshToken").jsonPrimitive.content)
    }

    /** Back, as the system's back gesture gives it. */
    fun back() {
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle(1500)
    }

    /** A small picture as a photo app stores it (a PNG). */
    fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /** The photo app's provider, as the photo picker hands a picked image over: its type and name. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("photo.png")) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
    }

    /** Plays the photo picker the screen just opened: [bytes] come back as the picked image. */
    fun pickPhoto(bytes: ByteArray) {
        val uri = Uri.parse("content://photos.test/${bytes.contentHashCode()}")
        Robolectric.setupContentProvider(Photos::class.java, "photos.test")
        scenario!!.onActivity { activity ->
            shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        settle()
    }

    /** A speech recognition service on the device, and the microphone allowed. */
    fun installRecognizer() {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val service = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.example.speech"; name = "Recognizer" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), service)
    }

    /** The recognizer the app started hears [words]. */
    fun hear(words: String) {
        waitUntil("the recognizer", 30_000) { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
    }

    fun nodes(text: String, substring: Boolean = false): SemanticsNodeInteractionCollection =
        compose.onAllNodesWithText(text, substring = substring)

    /** Lets [ms] of app time pass: Compose's clock and the main looper's, then what became due. */
    fun settle(ms: Long = 100) {
        // Frame by frame, so state changes that the main looper hands to Compose recompose within
        // the same wait. Compose's own global-snapshot dispatcher is bound to the main looper of
        // the process's first test, so state written outside composition is applied here.
        var left = ms
        while (left > 0) {
            val step = minOf(left, 16L)
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeBy(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
        drawAfterLayout()
        compose.waitForIdle()
    }

    /** Compose roots that lay out again after each layout of their window (see drawAfterLayout). */
    private val drawn = mutableSetOf<View>()

    /**
     * Robolectric doesn't draw windows. On a device a draw follows each window layout, and in it
     * Compose applies what changed and lays that out at the window's size. A dialog's window is
     * measured at two widths in each layout, and a text field in it writes its new text layout each
     * time; without the draw, Compose's test idling asks for another window layout, which writes
     * again, and the dialog never settles. (Only while Compose's own applier of such writes still runs,
     * as in a JVM's first tests; after an earlier test dropped its pending apply, nothing applied them
     * between layouts, which hid this.) So each Compose root does the draw's part after a layout.
     */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun drawAfterLayout() {
        val windows = WindowManagerGlobal.getInstance()
        fun roots(view: View): List<View> =
            if (view is ViewRootForTest) listOf(view) else (view as? ViewGroup)?.children?.flatMap(::roots)?.toList().orEmpty()
        windows.viewRootNames.mapNotNull(windows::getRootView).flatMap(::roots).filter(drawn::add).forEach { root ->
            root.viewTreeObserver.addOnGlobalLayoutListener {
                Snapshot.sendApplyNotifications()
                (root as ViewRootForTest).measureAndLayoutForTest()
            }
        }
    }

    /** Waits (in app time and real time, for network answers) until [condition] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("still waiting for $what; on screen: ${screenTexts()}")
            settle()
            Thread.sleep(10)
        }
    }

    /** The texts on screen, window by window (for failure messages). */
    fun screenTexts(): List<String> = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        fun texts(node: SemanticsNode): List<String> =
            listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")) + node.children.flatMap(::texts)
        texts(root)
    }

    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
        waitUntil("\"$text\" on screen", timeoutMs) { nodes(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        // A screen that just appeared may still be fading in over the one it replaces (navigation's
        // cross-fade takes about a second of Compose time).
        settle(1500)
        // A leaving screen or dialog may still show the same text for a while.
        waitUntil("one \"$text\" on screen") { nodes(text, substring).fetchSemanticsNodes().size == 1 }
        val node = compose.onNodeWithText(text, substring = substring)
        // Nodes in a scrolling column are brought on screen first, as a user would scroll. (Compose's
        // performScrollTo waits for the scroll in a loop that frames passing only in settle() never
        // ends, so each scrolling ancestor is asked once and the scroll runs in settle().)
        var scrolling = node.fetchSemanticsNode().parent
        while (scrolling != null) {
            val scrollBy = scrolling.config.getOrNull(SemanticsActions.ScrollBy)?.action
            if (scrollBy != null) {
                val view = scrolling.boundsInRoot
                val at = node.fetchSemanticsNode().boundsInRoot
                fun offset(start: Float, end: Float, viewStart: Float, viewEnd: Float) =
                    if (start < viewStart) start - viewStart else if (end > viewEnd) minOf(end - viewEnd, start - viewStart) else 0f
                val dx = offset(at.left, at.right, view.left, view.right)
                val dy = offset(at.top, at.bottom, view.top, view.bottom)
                if (dx != 0f || dy != 0f) {
                    scrollBy(dx, dy)
                    settle(600)
                }
            }
            scrolling = scrolling.parent
        }
        // The node's own click action where it has one (the clickable that holds the text), else a
        // tap on it.
        if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) {
            node.performSemanticsAction(SemanticsActions.OnClick)
        } else {
            node.performClick()
        }
        settle(1000)
    }
}
