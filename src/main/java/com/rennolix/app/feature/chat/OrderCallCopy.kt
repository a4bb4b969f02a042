/*
 * Holds the Chinese text shown to users for order calls: fixed strings for acknowledgement,
 * continuing and a failed order attach, plus paired audio and video wordings picked by CallMode.
 */
package com.rennolix.app.feature.chat

object OrderCallCopy {
    const val PERMISSION_ACK = "知道了"
    const val CONTINUE = "继续拨打"
    const val REGISTER_FAILED = "已上传，挂到订单失败"
    const val UPLOAD_DIR = "dispute"

    /**
     * Each when lists both modes without an else, so a new CallMode value stops compilation until
     * every function here gives it text.
     */
    fun notice(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "本次订单通话可能为纠纷取证录音"
        CallMode.Video -> "本次订单通话可能为纠纷取证录音录像"
    }

    fun noticeTitle(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "录音提示"
        CallMode.Video -> "录音录像提示"
    }

    fun permissionTitle(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "无法拨打语音通话"
        CallMode.Video -> "无法拨打视频通话"
    }

    fun permissionDenied(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "语音通话需要麦克风权限。请在系统设置中允许后重试。"
        CallMode.Video -> "视频通话需要麦克风和相机权限。请在系统设置中允许后重试。"
    }

    fun captureFailed(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "无法打开麦克风，本次通话未能开始录音。"
        CallMode.Video -> "无法打开相机或麦克风，本次通话未能开始录音录像。"
    }

    fun preparing(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "正在准备录音"
        CallMode.Video -> "正在准备录音录像"
    }

    fun recording(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "正在录音"
        CallMode.Video -> "正在录音录像"
    }

    /**
     * The next three texts say where the recording ended up: only on the device when signed out,
     * still on the device after a failed upload, or uploaded but not attached to an order.
     */
    fun localOnly(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "未登录，录音仅保存在本机"
        CallMode.Video -> "未登录，录像仅保存在本机"
    }

    fun uploadFailed(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "上传失败，录音仍在本机"
        CallMode.Video -> "上传失败，录像仍在本机"
    }

    fun unboundOrder(mode: CallMode): String = when (mode) {
        CallMode.Audio -> "会话未绑定订单号，录音已上传但未挂到订单"
        CallMode.Video -> "会话未绑定订单号，录像已上传但未挂到订单"
    }
}
