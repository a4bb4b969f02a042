/*
 * Drives the assistant's publish card through the UI against the backend held by the rule. Each
 * test launches the agent screen from a deep link carrying a seed request, accepts the proposed
 * fields with 就按这几条, then taps 确认. standing sets the signed-in account's real-name and commitment
 * flags before launch, and these decide whether 确认 publishes at once or first stops at the guides.
 * Assertions read the backend's listings and the agent thread's draft and results directly, not
 * only the screen.
 */
package com.rennolix.app.agent

import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.rennolix.app.AppRule
import com.rennolix.stub.string
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The assistant's publish card: from a deep link's seed to a listing, and the checks on the way. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AgentPublishTest {
    @get:Rule
    val rule = AppRule()

    /**
     * Uri.encode keeps the seed's colon, comma and Chinese text inside the one seed query value.
     * Tapping 就按这几条 accepts the fields the assistant drew from it, which leaves the card ready to
     * confirm.
     */
    private fun openCard(seed: String) {
        rule.launch("rennolix://agent?seed=" + Uri.encode(seed))
        rule.see("就按这几条")
        rule.tap(hasText("就按这几条"))
    }

    /**
     * Changes the signed-in account in place. verified sets real-name status to VERIFIED and marks
     * the no-crime commitment as made. Unverified leaves the status as signIn set it and clears
     * the commitment, so a publish meets both guides in turn.
     */
    private fun standing(verified: Boolean) = rule.signIn().apply {
        if (verified) realnameStatus = "VERIFIED"
        noCrimeCommitted = verified
    }

    @Test
    fun `the seeded card is edited, given a cover and published, its result refreshed on resume and opened`() {
        val account = standing(verified = true)
        PickedFiles.install()
        // An 8×6 RGB image encoded as PNG. Its bytes are later compared with what the listing's
        // cover URL serves, so the upload must carry them unchanged.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        openCard("发布：明天下午3点在玄武湖公园遛狗，预算80元")
        val thread = rule.backend.agent.threads.values.single()
        rule.tap(hasText("玄武湖公园"))
        rule.compose.onNodeWithTag("inline-edit-field").performTextReplacement("中山陵")
        rule.settle(300)
        rule.tap(hasText("保存"))
        // Saving the inline edit reaches the thread's stored draft only after a delay, so the test
        // polls the draft's address rather than the screen.
        rule.waitUntil("the stand-in or screen to catch up", WAIT) { thread.draft?.string("address") == "中山陵" }
        rule.tap(hasText("选择封面"))
        // Returns this cover.png, holding the PNG bytes, as the file picked for the picker that
        // 选择封面 opened.
        PickedFiles.answer(rule, PickedFiles.uri("cover.png", png))
        rule.see("封面：已上传")
        rule.tap(hasText("确认"))
        rule.see("查看详情")
        rule.see("审核中")
        val listing = rule.backend.agentPublish.listings.values.single()
        assertEquals(account.id, listing.owner)
        assertEquals("找人遛狗", listing.title)
        // The seed's budget of 80 yuan is stored in cents: 80 × 100 = 8000.
        assertEquals(8000L, listing.priceCents)
        assertTrue(listing.description!!.contains("中山陵"))
        // results pairs each draft id with the listing it produced. A single pair shows that this
        // thread's one draft became this listing.
        assertEquals(listOf(thread.draft!!.string("draftId") to listing.id), thread.results.toList())
        // Fetches the cover over HTTP from the listing's URL to check that the stored file is
        // exactly the picked one.
        val cover = OkHttpClient().newCall(Request.Builder().url(listing.coverUrl!!).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(png, cover)
        // Back on screen after review, the result shows the listing's new status.
        listing.status = "ON_SALE"
        // Moving the activity down to STARTED and back to RESUMED replays a resume. By the test's
        // name, that resume is what refreshes the result to the new ON_SALE status, shown as 已上架.
        rule.scenario!!.moveToState(Lifecycle.State.STARTED)
        rule.scenario!!.moveToState(Lifecycle.State.RESUMED)
        rule.see("已上架")
        rule.tap(hasText("查看详情"))
        // The composer hint disappearing shows that 查看详情 left the chat screen.
        rule.gone("发消息给有伴助手")
    }

    @Test
    fun `real-name and commitment guides hold a publish until they are met, then it goes on`() {
        val account = standing(verified = false)
        openCard("发布：明天下午3点在玄武湖公园遛狗，预算80元")
        rule.tap(hasText("确认"))
        rule.see("请先完成实名认证")
        rule.tap(hasText("去实名"))
        rule.gone("发消息给有伴助手")
        // Real-name status changes on the backend while the app is on the real-name page. After
        // going back, 重试 runs the publish again, which now passes real-name and stops at the
        // commitment.
        account.realnameStatus = "VERIFIED"
        rule.scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.tap(hasText("重试"))
        rule.see("请先确认无犯罪记录承诺")
        // The commitment is read first: until its text has come from the server, 确认承诺 only
        // tells of a network failure.
        rule.see("本人承诺无犯罪记录")
        rule.tap(hasText("我已阅读并承诺以上内容属实"))
        rule.tap(hasText("确认承诺"))
        rule.see("查看详情")
        // The publish went through only after the commitment was recorded on the account, and the
        // new listing waits for audit.
        assertTrue(account.noCrimeCommitted)
        assertEquals("PENDING_AUDIT", rule.backend.agentPublish.listings.values.single().status)
    }

    @Test
    fun `a card moderation refuses shows the reasons and can go to manual review`() {
        standing(verified = true)
        // The same seed with 代考 in place of the dog walk. Moderation refuses it, so 确认 creates no
        // listing.
        openCard("发布：明天下午3点在玄武湖公园帮忙代考，预算200元")
        rule.tap(hasText("确认"))
        rule.see("内容未通过安全审核")
        rule.see("标题：含有违规内容“代考”（考试作弊）")
        assertTrue(rule.backend.agentPublish.listings.isEmpty())
        // 直接重试 sends the same card to manual review: a listing now exists, flagged manualReview,
        // and the refusal notice goes away.
        rule.tap(hasText("直接重试"))
        rule.see("已提交人工审核")
        assertTrue(rule.backend.agentPublish.listings.values.single().manualReview)
        rule.gone("内容未通过安全审核")
    }
}
