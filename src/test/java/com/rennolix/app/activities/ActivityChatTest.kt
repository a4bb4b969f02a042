/*
 * Exercises an activity's group chat end to end. Each test seeds accounts, an activity and
 * messages into rule.backend, reaches the chat through openChat, acts on Compose semantics nodes,
 * and then checks what the backend stored. The tests cover sending and friend requests, quotes
 * that reach past the first loaded page, replies with mentions, stickers and their panel, and read
 * reports tied to a mention. The class runs on a 360 by 2400 dp screen.
 */
package com.rennolix.app.activities

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rennolix.app.AppRule
import com.rennolix.stub.ActivityChats
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An activity's group chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ActivityChatTest {
    @get:Rule val rule = AppRule()

    /** Home → 附近活动 → 全市 → the activity → 问这个活动. */
    private fun openChat(title: String) {
        rule.launch()
        rule.waitFor("附近活动")
        rule.settle(1500)
        // The tab's text can sit on more than one node, so the match is narrowed to clickable
        // nodes and the first one is tapped.
        rule.compose.onAllNodes(hasText("附近活动").and(hasClickAction())).onFirst().performClick()
        rule.click("全市")
        rule.click(title)
        rule.click("问这个活动")
    }

    @Test
    fun `members read and send messages, and one adds another as a friend`() {
        val me = rule.signIn()
        // The nickname set here is what the avatar's content description and the mention text are
        // built from later.
        val lin = rule.backend.accounts.create("13800000002").apply { nickname = "小林" }
        val run = rule.backend.activities.addActivity("湖边夜跑")
        // Seeded before the chat opens, so it has to arrive with the first load rather than as a
        // live message.
        rule.backend.activityChats.post(run.publicId, lin.id, "周六一起吗？")
        openChat("湖边夜跑")
        rule.waitFor("周六一起吗？")
        rule.compose.onNodeWithText("说点什么…").performTextInput("我也去")
        rule.click("发送")
        // Two messages in the room means the seeded one plus the one just sent.
        rule.waitUntil("the message stored") { rule.backend.activityChats.room(run.publicId).size == 2 }
        // The sent text leaves the composer and shows as a message.
        rule.waitUntil("the message shown") { rule.compose.onAllNodes(hasText("我也去").and(hasSetTextAction().not())).fetchSemanticsNodes().isNotEmpty() }
        // includeEditableText = false compares only the non-editable text, the placeholder, so
        // this passes only once the draft is empty.
        rule.compose.onNode(hasSetTextAction()).assertTextEquals("说点什么…", includeEditableText = false)
        val sent = rule.backend.activityChats.room(run.publicId).last()
        // Pairing sender with content checks both in one assertion.
        assertEquals(me.id to "我也去", sent.sender to sent.content)

        // The new message scrolls the list to it, and a tap while it scrolls only stops the scroll.
        rule.settle(600)
        rule.compose.onNodeWithContentDescription("小林的头像").performClick()
        rule.click("添加好友")
        rule.waitFor("好友申请已发送")
        // single() fails if no request was made or if more than one was.
        val request = rule.backend.activityFriendRequests.requests.single()
        assertEquals(listOf(me.id, lin.id, run.publicId), listOf(request.from, request.to, request.activityPublicId))
    }

    @Test
    fun `a quote jumps to an older message, and a reply mentions its sender`() {
        val me = rule.signIn()
        val lin = rule.backend.accounts.create("13800000002").apply { nickname = "小林" }
        val run = rule.backend.activities.addActivity("湖边夜跑")
        val chats = rule.backend.activityChats
        val asked = chats.post(run.publicId, lin.id, "周六一起吗？")
        // These sixty fillers put the asked message far enough back that it is missing from the
        // first page.
        repeat(60) { chats.post(run.publicId, lin.id, "第${it}条") }
        // replyTo makes this message carry a quote, labelled with the sender's nickname and the
        // quoted text joined by " · ", which is tapped below.
        val settled = chats.post(run.publicId, lin.id, "就这么定了", replyTo = asked.id)
        openChat("湖边夜跑")
        rule.waitFor("就这么定了")
        // The quoted message is older than the first page; its quote opens it in context.
        assertEquals(0, rule.nodes("周六一起吗？").fetchSemanticsNodes().size)
        rule.click("小林 · 周六一起吗？")
        rule.waitFor("周六一起吗？")
        rule.click("回到最新")
        rule.waitFor("就这么定了")

        // A long press on the message starts a reply to it, which is why the stored reply's
        // replyTo must be settled.id.
        rule.compose.onNode(hasText("就这么定了").and(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)))
            .performSemanticsAction(SemanticsActions.OnLongClick)
        rule.settle(500)
        rule.compose.onNodeWithText("说点什么…").performTextInput("@小")
        rule.settle(500)
        // The suggestion is labelled with rennolixId, or with the account id when that is null.
        val pick = hasText("@${lin.rennolixId ?: lin.id}").and(hasClickAction())
        rule.waitUntil("participant suggested") { rule.compose.onAllNodes(pick).fetchSemanticsNodes().isNotEmpty() }
        // Picking the suggestion replaces the typed "@小" with "@小林 ", so after "收到" is typed the
        // stored content is "@小林 收到".
        rule.compose.onNode(pick).performSemanticsAction(SemanticsActions.OnClick)
        rule.settle(500)
        rule.compose.onNode(hasSetTextAction()).performTextInput("收到")
        rule.click("发送")
        // Before the send, the newest message is 小林's, so a change of sender shows that the reply
        // has landed.
        rule.waitUntil("the reply stored") { chats.room(run.publicId).last().sender == me.id }
        val reply = chats.room(run.publicId).last()
        assertEquals("@小林 收到", reply.content)
        assertEquals(settled.id, reply.replyTo)
        // Only the picked participant is mentioned; the quote adds no mention.
        assertEquals(listOf(lin.id), reply.mentions.map { it.userId })
    }

    @Test
    fun `a sticker shows as a sticker and quotes as 表情, and the panel puts one in the draft to send`() {
        val me = rule.signIn()
        val lin = rule.backend.accounts.create("13800000002").apply { nickname = "小林" }
        val run = rule.backend.activities.addActivity("湖边夜跑")
        val chats = rule.backend.activityChats
        val thumbs = chats.post(run.publicId, lin.id, "[sticker:1f44d]")
        chats.post(run.publicId, lin.id, "就这么定了", replyTo = thumbs.id)
        openChat("湖边夜跑")
        rule.waitFor("就这么定了")
        // The received sticker is drawn as an image, not as its code; its quote reads [表情].
        assertEquals(1, rule.compose.onAllNodesWithContentDescription("表情贴纸").fetchSemanticsNodes().size)
        // The sticker code's text must not show on any node, not even in part.
        assertEquals(0, rule.nodes("sticker:", substring = true).fetchSemanticsNodes().size)
        rule.waitFor("小林 · [表情]")

        rule.compose.onNodeWithContentDescription("表情").performClick()
        rule.settle(500)
        // The panel's stickers (the message's one is the only one that can be long-pressed).
        val panel = hasContentDescription("表情贴纸").and(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick).not())
        rule.waitUntil("the sticker panel") { rule.compose.onAllNodes(panel).fetchSemanticsNodes().isNotEmpty() }
        // The first panel sticker puts "😀" into the draft as plain text, and that text is what
        // gets sent.
        rule.compose.onAllNodes(panel).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        rule.settle(500)
        rule.compose.onNode(hasSetTextAction()).assertTextEquals("😀")
        rule.click("发送")
        rule.waitUntil("the sticker stored") { chats.room(run.publicId).last().sender == me.id }
        assertEquals("😀", chats.room(run.publicId).last().content)
        // Sending closes the panel.
        rule.waitUntil("the panel closed") { rule.compose.onAllNodes(panel).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun `a message mentioning me is reported read once it is on screen`() {
        val me = rule.signIn()
        val lin = rule.backend.accounts.create("13800000002").apply { nickname = "小林" }
        val run = rule.backend.activities.addActivity("湖边夜跑")
        val chats = rule.backend.activityChats
        // The mention's offsets 0 and 2 bracket "@我" at the start of the text.
        val mention = chats.post(run.publicId, lin.id, "@我 记得带水", mentions = listOf(ActivityChats.Mention(me.id, 0, 2)))
        // This later message makes the room's newest message differ from the mention, so the wait
        // below can tell the two read points apart.
        chats.post(run.publicId, lin.id, "六点集合")
        openChat("湖边夜跑")
        rule.waitFor("@我 记得带水")
        // Read through the mention of me, not through the newest message.
        rule.waitUntil("the mention reported read") { chats.readThrough[run.publicId to me.id] == mention.id }
    }
}
