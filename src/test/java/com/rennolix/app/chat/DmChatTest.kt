/*
 * Covers the one-to-one chat thread: text and read receipts, paging, photos, voice messages,
 * stickers, order cards and refused sends. Most tests seed two accounts and a friend session on
 * the backend, open the thread through the UI, and check results by reading the session's messages
 * back through mine. DeviceRecorder shadows MediaRecorder and writes a fixed byte pattern whenever
 * recording starts, so uploaded voice media can be compared exactly.
 */
package com.rennolix.app.chat

import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.core.os.bundleOf
import com.rennolix.app.AppRule
import com.rennolix.stub.Chat
import com.rennolix.stub.MediaHost
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The device's microphone: what the recorder records lands in its output file. */
@Implements(MediaRecorder::class)
class DeviceRecorder : ShadowMediaRecorder() {
    /**
     * Runs the shadow's own start, then writes CLIP into the file the app chose as output, which
     * is what the app later uploads.
     */
    @Implementation
    override fun start() {
        super.start()
        File(outputPath).writeBytes(CLIP)
    }

    companion object {
        /**
         * 3000 bytes counting 0 to 250 and wrapping around, so the content is not uniform and a
         * truncated or shuffled upload fails the comparison.
         */
        val CLIP = ByteArray(3000) { (it % 251).toByte() }
    }
}

@RunWith(RobolectricTestRunner::class)
class DmChatTest {
    @get:Rule
    val rule = AppRule()

    /**
     * A getter, so each use reads the backend of this test's rule.
     */
    private val chat get() = rule.backend.chat

    /**
     * Signs in, creates 小林 and a friend session with them, and returns 小林's id together with the
     * session.
     */
    private fun friends(): Pair<Long, Chat.Session> {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        return lin.id to chat.friendSession(me.id, lin.id)
    }

    /**
     * Keeps the messages whose sender is not the session's second member, which these tests treat
     * as the peer. In a two-member session that leaves the signed-in user's own sends.
     */
    private fun mine(session: Chat.Session) = chat.inSession(session.id).filter { it.senderId != session.members[1] }

    @Test
    fun `an open thread takes new messages, sends text and marks what was seen read`() {
        val (lin, session) = friends()
        val hello = chat.post(session, lin, "TEXT", "在吗")
        rule.openChat("小林")
        rule.waitFor("在吗")
        // Showing the thread marks its newest incoming message as read for the signed-in user,
        // members[0].
        rule.until { session.readThrough[session.members[0]] == hello.id }
        chat.post(session, lin, "TEXT", "下午三点见")
        rule.waitFor("下午三点见")
        rule.compose.onNode(hasSetTextAction()).performTextInput("好的")
        rule.click("发送")
        rule.until { mine(session).any { it.type == "TEXT" && it.content == "好的" } }
        rule.waitFor("已发送")
        // Marking the peer as having read through the last sent message is what turns 已发送 into 已读
        // once the app polls again.
        session.readThrough[lin] = mine(session).last().id
        rule.waitFor("已读", timeoutMs = 30_000)
    }

    @Test
    fun `older messages load page by page`() {
        val (lin, session) = friends()
        // 25 messages, with the 20 newest on the first page. That leaves 第1条 to 第5条 behind the
        // 加载更早 button.
        repeat(25) { chat.post(session, lin, "TEXT", "第${it + 1}条") }
        rule.openChat("小林")
        rule.waitFor("第25条")
        val list = rule.compose.onNode(hasScrollToIndexAction())
        // Newest at the bottom: the 20 newest, then the button for the earlier ones.
        list.performScrollToIndex(20)
        rule.click("加载更早")
        rule.until { rule.nodes("加载更早").fetchSemanticsNodes().isEmpty() }
        // After the older page loads, the list holds all 25 rows. Index 24 is then the oldest,
        // where 第1条 sits.
        list.performScrollToIndex(24)
        rule.waitFor("第1条")
    }

    @Test
    fun `a photo from the picker is sent and shown from its media link`() {
        val (_, session) = friends()
        rule.openChat("小林")
        rule.click("图")
        lateinit var activity: Activity
        rule.scenario!!.onActivity { activity = it }
        // A photo-picker content URI. The resolver shadow is told which bytes to serve for it.
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1000")
        // Reads a sticker PNG as a resource, falling back to the source tree when the assets are
        // not on the test classpath.
        val bytes = javaClass.classLoader!!.getResourceAsStream("assets/stickers/1f600.png")?.readBytes()
            ?: File("src/main/assets/stickers/1f600.png").readBytes()
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(bytes))
        // Takes the picker launch that 图 started and answers it with RESULT_OK and the URI, as the
        // system picker would.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        rule.until { mine(session).any { it.type == "PHOTO" } }
        // The stored photo equals the picked bytes, and single also confirms that exactly one
        // message was sent.
        assertArrayEquals(bytes, mine(session).single().media)
        // The thread then fetches the photo from the media host under a chat/m<message id>- path,
        // showing that it is displayed from its link.
        rule.until { MediaHost.fetched.any { it.startsWith("chat/m${mine(session).single().id}-") } }
        assertTrue(rule.compose.onAllNodesWithContentDescription("聊天图片").fetchSemanticsNodes().isNotEmpty())
        assertEquals(0, rule.nodes("媒体获取失败，点此重试").fetchSemanticsNodes().size)
    }

    @Test
    @Config(shadows = [DeviceRecorder::class])
    fun `a held voice message is recorded with its transcript, sent and played`() {
        val (_, session) = friends()
        shadowOf(rule.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // Registers a service with the RecognitionService interface, so the app finds a speech
        // recognizer to use.
        val speech = android.content.ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(rule.app.packageManager).apply {
            addServiceIfNotPresent(speech)
            addIntentFilterForService(speech, android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE))
        }
        // Every file opened by the player reports a 4000 ms duration, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
        rule.openChat("小林")
        rule.click("语音")
        rule.compose.onNodeWithText("按住 说话").performTouchInput { down(center) }
        rule.settle()
        rule.waitFor("松开 发送")
        // Feeds a partial result to the newest recognizer. The app shows it live and sends it as
        // the transcript.
        Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
            .triggerOnPartialResults(bundleOf(android.speech.SpeechRecognizer.RESULTS_RECOGNITION to arrayListOf("明天见")))
        rule.waitFor("明天见")
        // A real sleep, so the hold lasts over a second of wall-clock time. The test expects the
        // message to then count as 1 second.
        Thread.sleep(1_100)
        rule.settle(200)
        rule.compose.onNodeWithText("松开 发送").performTouchInput { up() }
        rule.settle()
        rule.until { mine(session).any { it.type == "VOICE" } }
        val voice = mine(session).single()
        assertEquals("明天见", voice.transcript)
        assertEquals(1, voice.seconds)
        assertArrayEquals(DeviceRecorder.CLIP, voice.media)
        rule.until { rule.compose.onAllNodesWithContentDescription("播放语音").fetchSemanticsNodes().isNotEmpty() }
        rule.compose.onNodeWithContentDescription("播放语音").performClick()
        rule.settle()
        rule.until { rule.compose.onAllNodesWithContentDescription("停止播放").fetchSemanticsNodes().isNotEmpty() }
        rule.compose.onNodeWithText("1″").performTouchInput { longClick() }
    }

    @Test
    fun `a sticker goes into the draft and is sent`() {
        val (_, session) = friends()
        rule.openChat("小林")
        rule.click("表")
        // Tapping the first sticker puts it into the draft as text, and sending posts that text as
        // the message content.
        rule.compose.onAllNodesWithContentDescription("表情贴纸")[0].performClick()
        rule.settle()
        rule.click("发送")
        rule.until { mine(session).any { it.content == "\uD83D\uDE00" } }
    }

    @Test
    fun `an order session shows its order card and opens the order`() {
        val me = rule.signIn()
        val wang = rule.peer("13800000003", "王师傅")
        // Places an order by me on a listing of 王师傅's. The chat with 王师傅 then shows the order
        // card, still unpaid (待支付).
        rule.backend.orders.place(me.id, rule.backend.market.add(wang.id, 11, "空调清洗", 5000))
        rule.openChat("王师傅")
        rule.waitFor("空调清洗")
        rule.waitFor("待支付")
        rule.click("查看订单详情")
        rule.waitFor("订单详情")
    }

    @Test
    fun `a message the server refuses stays with retry and discard`() {
        val (_, session) = friends()
        rule.openChat("小林")
        // Once the thread is open, replaces the session on the backend with a copy whose text
        // sending is disabled, so the next send is refused.
        chat.sessions[session.id] = Chat.Session(session.id, "FRIEND", session.members, textEnabled = false)
        rule.compose.onNode(hasSetTextAction()).performTextInput("还在吗")
        rule.click("发送")
        rule.waitFor("没有操作权限")
        rule.click("丢弃")
        rule.until { rule.nodes("还在吗").fetchSemanticsNodes().isEmpty() }
        // Discarding removes the failed bubble, and nothing was stored for the signed-in user.
        assertEquals(0, mine(chat.sessions.getValue(session.id)).size)
    }
}
