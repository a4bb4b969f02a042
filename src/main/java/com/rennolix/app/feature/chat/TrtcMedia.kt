/*
 * Defines the media operations a call screen needs, plus the callbacks it receives while in a
 * room. Call enter first and exit when done. Between them, the audio, video and view methods may
 * run in any order.
 */
package com.rennolix.app.feature.chat

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * TRTC 媒体层接口，实现类 [TrtcCloudMedia] 负责真实 TRTC 调用。
 */
interface TrtcMedia {

    /**
     * Receives events only between enter and exit.
     */
    interface Listener {
        /** 进房回调：result 非负表示成功，负数为错误码。 */
        fun onEnterRoom(result: Int)
        /** 远端用户进房（携带其 userId）。 */
        fun onPeerEnter(userId: String)
        /** 远端用户离房（携带其 userId）。 */
        fun onPeerLeave(userId: String)
    }

    /** 进房并配置采集 / 推流（按 [mode] 区分音频通话与视频通话）。 */
    fun enter(
        sdkAppId: Int,
        roomId: Long,
        userId: String,
        userSig: String,
        privateMapKey: String,
        mode: CallMode,
        listener: Listener,
    )

    /** 停止采集并退房、释放所有视图资源。 */
    fun exit()

    /** 开 / 关本地麦克风。 */
    fun muteLocalAudio(muted: Boolean)

    /** 开 / 关本地摄像头。 */
    fun setLocalVideoEnabled(enabled: Boolean)

    /** 创建本地摄像头预览视图（本地视频开启时同时启动预览）。 */
    fun createLocalPreviewView(context: Context): View

    /** 绑定远端视频视图并开始拉对端流（已绑同一用户则不重复绑定）。 */
    fun bindRemoteView(container: ViewGroup, peerUserId: String)
}
