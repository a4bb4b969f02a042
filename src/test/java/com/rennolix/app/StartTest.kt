/*
 * Runs the app's start through AppRule under Robolectric. Each test sets the stored consent and
 * session, then launches, taps the privacy prompt's buttons by their labels and waits for the
 * screen that follows. Consent is read back through PrivacyStore, and a declined prompt is checked
 * through the activity's finishing flag.
 */
package com.rennolix.app

import com.rennolix.app.core.data.PrivacyStore
import com.rennolix.app.di.rennolixDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: splash, privacy consent, then login or home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = AppRule()

    /**
     * Blocks the test thread on the suspend read of the stored consent flag from the app's data
     * store.
     */
    private fun agreed() = runBlocking { PrivacyStore(rule.app.rennolixDataStore).agreedNow() }

    @Test
    fun `a fresh install asks for consent, and agreeing stores it and opens login`() {
        rule.launch()
        rule.click("同意")
        rule.waitFor("立即进入有伴")
        assertTrue(agreed())
    }

    @Test
    fun `agreeing with a stored session opens home`() {
        // Consent is unset while a session exists, so the prompt still comes first, and agreeing
        // must lead past login straight to home.
        rule.preset(agreed = false, tokens = rule.tokensFor("13800000001"))
        rule.launch()
        rule.click("同意")
        rule.waitFor("附近活动")
    }

    @Test
    fun `declining finishes the activity`() {
        var activity: MainActivity? = null
        rule.launch().onActivity { activity = it }
        rule.click("不同意")
        assertTrue(activity!!.isFinishing)
        assertTrue(!agreed())
    }

    @Test
    fun `a start after consent goes on without asking`() {
        rule.preset(agreed = true)
        rule.launch()
        rule.waitFor("立即进入有伴")
        assertEquals(0, rule.nodes("用户协议与隐私政策").fetchSemanticsNodes().size)
    }
}
