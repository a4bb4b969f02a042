package com.rennolix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rennolix.app.core.network.TokenPair
import com.rennolix.app.di.rennolixDataStore
import com.rennolix.stub.BackendStub
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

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

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            backend = BackendStub(https).start()
            // Over https the app's clients must trust the stand-in's certificate.
            backend.tls?.trustInThisJvm()
            System.setProperty("rennolix.api.base", backend.baseUrl)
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

    fun nodes(text: String, substring: Boolean = false): SemanticsNodeInteractionCollection =
        compose.onAllNodesWithText(text, substring = substring)

    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
        compose.waitUntil(timeoutMs) { nodes(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        compose.onNodeWithText(text, substring = substring).performClick()
        compose.waitForIdle()
    }
}
