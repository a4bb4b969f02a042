/*
 * Exercises voice and video calls from chat screens. The tests place or receive calls through the
 * UI and play the other party themselves, by editing the backend's call sessions and by entering
 * the TRTC room through TRTCRemoteUsers. Every room entered is recorded in inRoom so that the
 * @After hook exits it. The flow runs from ringing to answered (IN_CALL), then heartbeats, then a
 * hang-up, cancel, timeout or reject, each checked by its endReason. Order calls add cloud
 * recording and on-device recording with upload.
 */
package com.rennolix.app.chat

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.rennolix.app.AppRule
import com.rennolix.stub.Calls
import com.rennolix.stub.Chat
import com.tencent.trtc.TRTCRemoteUsers
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CallTest {
    @get:Rule
    val rule = AppRule()

    /**
     * A getter, so each use reads the backend of this test's rule.
     */
    private val calls get() = rule.backend.calls
    /**
     * Room number and user id pairs entered during the test. leaveRooms exits each one after the
     * test, whether it passed or failed.
     */
    private val inRoom = mutableListOf<Pair<Int, String>>()

    @After
    fun leaveRooms() = inRoom.forEach { (room, user) -> TRTCRemoteUsers.exitRoom(room, user) }

    private fun grant(vararg permissions: String) = shadowOf(rule.app).grantPermissions(*permissions)

    /** The other party's device: it takes the call and enters the room. */
    private fun answeredBy(call: Calls.CallSession, user: Long) {
        // Sets status and join time together while holding the calls object's monitor, so a reader
        // that locks the same object sees both changes or neither.
        synchronized(calls) { call.status = "IN_CALL"; call.joinedAt = System.currentTimeMillis() }
        enterRoom(call, user)
    }

    private fun enterRoom(call: Calls.CallSession, user: Long) {
        // roomId is narrowed with toInt because TRTCRemoteUsers takes the room as an Int and the
        // user as a string.
        TRTCRemoteUsers.enterRoom(call.roomId.toInt(), user.toString())
        inRoom += call.roomId.toInt() to user.toString()
    }

    /**
     * Waits until any call session exists, then returns the newest one, which is the call the
     * current action just placed.
     */
    private fun ringing(): Calls.CallSession {
        rule.until { calls.calls.isNotEmpty() }
        return calls.calls.last()
    }

    /**
     * Opens the chat named name, taps the call button, then agrees to the consent prompt that
     * comes before the call is placed.
     */
    private fun dmCall(name: String, button: String, consent: String) {
        rule.openChat(name)
        rule.click(button)
        rule.click(consent)
    }

    @Test
    fun `an audio call from a direct chat rings, connects, beats and hangs up`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        val session = rule.backend.chat.friendSession(me.id, lin.id)
        grant(Manifest.permission.RECORD_AUDIO)
        dmCall("小林", "✆", "同意录音并发起")
        rule.waitFor("正在呼叫", substring = true)
        val call = ringing()
        // From a direct chat, the call is AUDIO, placed from me to 小林, tied to the friend session
        // and still ringing.
        assertEquals(listOf("RINGING", "AUDIO", me.id, lin.id, session.id), listOf(call.status, call.mode, call.callerId, call.calleeId, call.chatSessionId))
        answeredBy(call, lin.id)
        // The elapsed timer appearing as 00:0… shows that the app saw the callee join. It is
        // matched as a prefix because the seconds keep changing.
        rule.waitFor("00:0", substring = true)
        // Waiting on the app user's key in heartbeats shows that at least one heartbeat arrived
        // while connected.
        rule.until { call.heartbeats.containsKey(me.id) }
        rule.click("挂断")
        rule.until { call.status == "ENDED" }
        assertEquals("HANGUP", call.endReason)
        rule.click("关闭")
        rule.waitFor("发消息…")
    }

    @Test
    fun `a ringing call is cancelled, and an unanswered one times out`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        rule.backend.chat.friendSession(me.id, lin.id)
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        dmCall("小林", "▶", "同意开相机并发起")
        val first = ringing()
        assertEquals("VIDEO", first.mode)
        rule.click("取消")
        rule.waitFor("已取消")
        // endReason is polled because the backend's update can land after the 已取消 label appears.
        rule.until { first.endReason != null }
        assertEquals("CALLER_CANCEL", first.endReason)
        rule.click("关闭")
        rule.click("✆")
        rule.click("同意录音并发起")
        rule.until { calls.calls.size == 2 }
        // Advances the main looper's clock by 46 seconds so that scheduled ring-timeout work runs
        // without a real-time wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        rule.waitFor("对方未接听", timeoutMs = 60_000)
        assertEquals("RING_TIMEOUT", calls.calls.last().endReason)
    }

    @Test
    fun `without the microphone a call is not placed`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        rule.backend.chat.friendSession(me.id, lin.id)
        dmCall("小林", "✆", "同意录音并发起")
        // No permission was granted, so the app asks for it. The test answers that request with
        // PERMISSION_DENIED for every permission it named.
        lateinit var activity: Activity
        rule.scenario!!.onActivity { activity = it }
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        rule.waitFor("无法发起语音通话")
        // A denied microphone means no call session is ever created on the backend.
        assertTrue(calls.calls.isEmpty())
    }

    @Test
    fun `an incoming video call shows over home, is answered as callee, and another is rejected`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        val session = rule.backend.chat.friendSession(me.id, lin.id)
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // A VIDEO call from 小林 to me, already in the backend's list with 小林 in its room before
        // launch, so the app finds it ringing over home.
        val call = Calls.CallSession(1, "call-1", session.id, null, "VIDEO", lin.id, me.id, 4242)
        calls.calls += call
        enterRoom(call, lin.id)
        rule.launch()
        rule.waitFor("小林 的视频来电")
        rule.click("接听")
        rule.waitFor("00:0", substring = true)
        assertEquals("IN_CALL", call.status)
        // The local preview node shows that the answered call runs with the camera on.
        assertTrue(rule.compose.onAllNodesWithContentDescription("本地画面").fetchSemanticsNodes().isNotEmpty())
        rule.click("关视频")
        rule.waitFor("开视频")
        rule.click("挂断")
        rule.until { call.status == "ENDED" && call.endReason == "HANGUP" }
        rule.click("关闭")
        // A second call is added while the app is already running, and its incoming prompt appears
        // without a relaunch.
        val second = Calls.CallSession(2, "call-2", session.id, null, "AUDIO", lin.id, me.id, 4343)
        calls.calls += second
        rule.waitFor("小林 的语音来电")
        rule.click("拒绝")
        rule.until { second.status == "ENDED" }
        assertEquals("CALLEE_REJECT", second.endReason)
        rule.until { rule.nodes("小林 的语音来电").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun `a provider's order call is recorded in the cloud while connected`() {
        val me = rule.signIn()
        val buyer = rule.peer("13800000002", "李女士")
        // By the test's name, the signed-in user is the provider on this order and 李女士 is the
        // buyer.
        rule.backend.chat.orderSession(Chat.Order(7, buyer.id, me.id, "上门维修", "IN_SERVICE", "服务中"))
        grant(Manifest.permission.RECORD_AUDIO)
        dmCall("李女士", "✆", "同意录音并发起")
        val call = ringing()
        assertEquals(7L, call.order?.id)
        answeredBy(call, buyer.id)
        // Cloud recording starts once the call is connected. The backend records its status and
        // which user started it.
        rule.click("开启云端录制")
        rule.waitFor("停止云端录制")
        assertEquals(listOf("RECORDING", me.id), listOf(call.recordingStatus, call.recordingStartedBy))
        rule.click("停止云端录制")
        rule.waitFor("云端录制已停止")
        assertEquals("STOPPED", call.recordingStatus)
    }

    /**
     * DeviceRecorder shadows MediaRecorder for this test, so the on-device recording writes CLIP
     * to its output file and the upload can be compared byte for byte.
     */
    @Test
    @Config(shadows = [DeviceRecorder::class])
    fun `an order call is recorded on the device, uploaded and registered on the order`() {
        val me = rule.signIn()
        val provider = rule.peer("13800000003", "王师傅")
        rule.backend.chat.orderSession(Chat.Order(42, me.id, provider.id, "空调清洗", "IN_SERVICE", "服务中"))
        grant(Manifest.permission.RECORD_AUDIO)
        dmCall("王师傅", "✆", "同意录音并发起")
        // An order call warns that it may be recorded for disputes, and device recording is
        // already under way before the callee answers.
        rule.waitFor("本次订单通话可能为纠纷取证录音")
        rule.waitFor("正在录音")
        val call = ringing()
        answeredBy(call, provider.id)
        rule.click("挂断")
        rule.click("关闭")
        val recordings = rule.backend.recordings
        // The recording is uploaded and registered after hanging up, so the test polls until it
        // appears.
        rule.until { recordings.recordings.isNotEmpty() }
        val saved = recordings.recordings.single()
        assertEquals(listOf(42L, call.callSessionId, "AUDIO", me.id), listOf(saved.orderId, saved.callSessionId, saved.mode, saved.by))
        // The object stored under the recording's key holds exactly the bytes DeviceRecorder
        // wrote.
        assertArrayEquals(DeviceRecorder.CLIP, recordings.objects.getValue(saved.ossKey))
    }
}
