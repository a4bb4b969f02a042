/*
 * Drives the chat tab's friend flows end to end through AppRule. Each test signs in, seeds peers,
 * requests, friendships or shares straight into the rule's backend, launches the app and taps
 * through the Compose UI. It then reads the backend's friends records back to check what the
 * screens sent. The friends getter re-reads rule.backend on every use, so it sees the rule's
 * current backend. Seeding comes before launch, so the first screen load already sees the data.
 */
package com.rennolix.app.chat

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rennolix.app.AppRule
import com.rennolix.stub.Friends
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    @get:Rule
    val rule = AppRule()

    private val friends get() = rule.backend.friends

    @Test
    fun `a user found by exact phone gets a friend request`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        rule.launch()
        rule.click("聊天")
        rule.compose.onNodeWithContentDescription("加好友").performClick()
        rule.settle(1500)
        // The search box is found as the node that accepts text input, and the same handle is
        // reused for the second query.
        val field = rule.compose.onNode(hasSetTextAction())
        field.performTextInput("13900000000")
        rule.click("搜索")
        // A number with no account must show the not-found text before the registered number is
        // tried.
        rule.waitFor("未找到该用户")
        // Replacement rather than input, so the field holds only the second number instead of both
        // typed one after the other.
        field.performTextReplacement("13800000002")
        rule.click("搜索")
        rule.waitFor("小林")
        rule.click("添加")
        rule.waitFor("已发送好友申请")
        val request = friends.requests.single()
        // The request records who sent it, to whom, that it came from a phone search, and that it
        // still awaits an answer.
        assertEquals(listOf(me.id, lin.id, "SEARCH_PHONE", "PENDING"), listOf(request.from, request.to, request.source, request.status))
    }

    @Test
    fun `incoming requests are accepted or declined from the contacts`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        val zhao = rule.peer("13800000003", "老赵")
        friends.requests += Friends.Request(1, lin.id, me.id, "SEARCH_PHONE")
        friends.requests += Friends.Request(2, zhao.id, me.id, "SEARCH_ACCOUNT")
        rule.launch()
        rule.click("聊天")
        rule.click("通讯录")
        rule.waitFor("老赵")
        // Both pending rows carry an accept button; index 0 accepts lin's request, which leaves
        // zhao's to be declined with the remaining 拒绝 button.
        rule.nodes("通过")[0].performClick()
        rule.settle()
        rule.waitFor("分享名片")
        // Accepting must create the friendship in both directions, not just for the receiver.
        assertTrue(friends.areFriends(me.id, lin.id) && friends.areFriends(lin.id, me.id))
        rule.click("拒绝")
        rule.waitFor("没有待处理邀请")
        // Statuses follow the seeding order: request 1 accepted, request 2 rejected, and the
        // rejection creates no friendship.
        assertEquals(listOf("ACCEPTED", "REJECTED"), friends.requests.map { it.status })
        assertTrue(!friends.areFriends(me.id, zhao.id))
        rule.click("会话")
        rule.waitFor("还没有消息，打个招呼吧")
    }

    @Test
    fun `a friend's card is shared through the share sheet`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林").apply { rennolixId = "lin88" }
        // The friendship is seeded as two directed rows, one per side, matching the two-way check
        // in the accept test.
        friends.friendships += Friends.Friendship(me.id, lin.id, "SEARCH_PHONE", null)
        friends.friendships += Friends.Friendship(lin.id, me.id, "SEARCH_PHONE", null)
        rule.launch()
        rule.click("聊天")
        rule.click("通讯录")
        rule.click("分享名片")
        lateinit var activity: Activity
        rule.scenario!!.onActivity { activity = it }
        // Waits until the share sheet has been started; peek leaves that intent queued for the
        // read further down.
        rule.until { shadowOf(activity).peekNextStartedActivity() != null }
        val share = friends.shares.values.single()
        assertEquals(listOf(lin.id, me.id), listOf(share.subjectId, share.ownerId))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated from API 33, and the suppression
        // keeps the typed read of the wrapped intent.
        @Suppress("DEPRECATION")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("小林（有伴号 lin88）") && text.contains("rennolix://friend/share/${share.token}"))
    }

    @Test
    fun `a friend share link opens the card and sends a request through it`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        val zhao = rule.peer("13800000003", "老赵")
        // The token expires a minute after now, so it is still valid when the link opens; lin is
        // the shared subject and zhao the sharer.
        friends.shares["Tok_en-1"] = Friends.Share("Tok_en-1", lin.id, zhao.id, System.currentTimeMillis() + 60_000)
        rule.launch("rennolix://friend/share/Tok_en-1")
        rule.waitFor("通过老赵的名片分享")
        rule.waitFor("小林")
        rule.click("添加好友")
        rule.waitFor("已发送好友申请", substring = true)
        val request = friends.requests.single()
        // A request made through a share link records SHARE as its source, together with the
        // sharer's id.
        assertEquals(listOf(me.id, lin.id, "SHARE", zhao.id), listOf(request.from, request.to, request.source, request.sharerId))
    }
}
