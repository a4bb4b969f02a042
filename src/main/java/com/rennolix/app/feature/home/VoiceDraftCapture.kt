package com.rennolix.app.feature.home

/**
 * 首页语音草稿捕获器 — 读取草稿锚点时记录 state.revision，
 * 收到 Fill 时把该 revision 与文本一起传给 state.fillFromVoice。
 *
 * 随 state 一起 remember，state 变化时重建。
 */
internal class VoiceDraftCapture {
    /**
     * Stays -1 until readAnchor first records homeDraft.revision.
     */
    var revision: Long = -1L
}
