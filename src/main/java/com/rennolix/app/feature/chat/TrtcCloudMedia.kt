/*
 * Wraps the TRTC SDK behind the TrtcMedia interface for one call at a time. enter stores the
 * caller's listener and joins as an anchor, and the inner SDK listener forwards room and peer
 * events to it. exit clears that listener first, so events that arrive afterwards are dropped.
 * Local video state and the current preview view are kept across calls, so a preview created
 * before or after toggling video still matches the last toggle. Only one remote user's video is
 * shown at a time, and that user is tracked to avoid rebinding.
 */
package com.rennolix.app.feature.chat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/** 腾讯云 TRTC 实现。 */
class TrtcCloudMedia(context: Context) : TrtcMedia {
    private val appContext = context.applicationContext
    /**
     * Every instance calls setListener on the object this returns in init, so the most recently
     * built instance receives the SDK callbacks.
     */
    private val cloud: TRTCCloud = TRTCCloud.sharedInstance(appContext)

    private var listener: TrtcMedia.Listener? = null
    private var localPreviewView: TXCloudVideoView? = null
    /**
     * Starts true, so a preview view created before any toggle starts the camera at once.
     */
    private var localVideoOn: Boolean = true
    /**
     * Lets bindRemoteView skip work for the user already shown; it is reset in exit so the next
     * call binds again.
     */
    private var remoteBoundUserId: String? = null

    private val trtcListener = object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            // 进房成功且仍在通话中时开启本地音频采集。
            if (result >= 0 && listener != null) cloud.startLocalAudio(2)
            // The SDK's Long result is narrowed to Int, so enterRoomErrorHint can translate a
            // negative error code.
            listener?.onEnterRoom(result.toInt())
        }
        override fun onRemoteUserEnterRoom(userId: String?) {
            userId?.let { listener?.onPeerEnter(it) }
        }
        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            userId?.let { listener?.onPeerLeave(it) }
        }
    }

    init {
        cloud.setListener(trtcListener)
    }

    /**
     * Stores the listener before enterRoom, so the entry callback can already reach it and start
     * audio.
     */
    override fun enter(
        sdkAppId: Int,
        roomId: Long,
        userId: String,
        userSig: String,
        privateMapKey: String,
        mode: CallMode,
        listener: TrtcMedia.Listener,
    ) {
        this.listener = listener
        val params = TRTCCloudDef.TRTCParams().apply {
            this.sdkAppId = sdkAppId
            this.roomId = roomId.toInt()
            this.userId = userId
            this.userSig = userSig
            this.role = TRTCCloudDef.TRTCRoleAnchor
            this.privateMapKey = privateMapKey
        }
        val scene = if (mode == CallMode.Video) TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL
        else TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL
        cloud.enterRoom(params, scene)
    }

    /**
     * The listener is cleared first, so an onEnterRoom that arrives late neither starts audio nor
     * reports.
     */
    override fun exit() {
        listener = null
        cloud.stopLocalAudio()
        stopLocalPreview()
        cloud.stopAllRemoteView()
        cloud.exitRoom()
        remoteBoundUserId = null
    }

    override fun muteLocalAudio(muted: Boolean) {
        cloud.muteLocalAudio(muted)
    }

    /**
     * The preview restarts only if a view exists, but the outgoing stream is muted or unmuted in
     * every case.
     */
    override fun setLocalVideoEnabled(enabled: Boolean) {
        localVideoOn = enabled
        val view = localPreviewView
        if (enabled && view != null) {
            cloud.startLocalPreview(true, view)
        } else {
            cloud.stopLocalPreview()
        }
        cloud.muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, !enabled)
    }

    /**
     * Each call replaces the tracked view, and that view is the one later toggles start or stop.
     */
    override fun createLocalPreviewView(context: Context): View {
        val view = TXCloudVideoView(context)
        localPreviewView = view
        if (localVideoOn) cloud.startLocalPreview(true, view)
        return view
    }

    override fun bindRemoteView(container: ViewGroup, peerUserId: String) {
        // A null tracked user never equals a real id, so the first bind after entering or exiting
        // always runs.
        if (remoteBoundUserId == peerUserId) return
        // Clears any previous remote stream and views, so only one peer renders in the container,
        // filling it completely.
        cloud.stopAllRemoteView()
        container.removeAllViews()
        val view = TXCloudVideoView(container.context)
        container.addView(view, ViewGroup.LayoutParams(-1, -1))
        cloud.startRemoteView(peerUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view)
        val renderParams = TRTCCloudDef.TRTCRenderParams().apply {
            fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL
        }
        cloud.setRemoteRenderParams(peerUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, renderParams)
        remoteBoundUserId = peerUserId
    }

    /**
     * After this, turning video on has no view to preview until createLocalPreviewView is called
     * again.
     */
    private fun stopLocalPreview() {
        cloud.stopLocalPreview()
        localPreviewView = null
    }

    companion object {
        /** 把进房失败码翻成中文提示（常见错误针对性说明，未知码带编号）。 */
        fun enterRoomErrorHint(code: Int): String = when (code) {
            // Any code not listed falls through to the generic hint with its number.
            -3318 ->
                "房间号不正确"
            -3320 ->
                "通话凭证无效（服务端密钥未配置或过期）"
            else ->
                "进房失败（错误码 $code）"
        }
    }
}
