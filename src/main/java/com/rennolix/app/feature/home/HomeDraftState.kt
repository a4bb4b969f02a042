/*
 * Keeps the home draft text, picked scene card and editor flags as Compose state, plus a plain
 * revision counter that every edit, pick and collapse bumps. Voice results bring back the revision
 * seen at capture, so stale transcripts never overwrite newer input.
 */
package com.rennolix.app.feature.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.rennolix.app.feature.agent.VoiceDraftGate

/** 联想草稿 + 语音票。 */
class HomeDraftState {
    /** 草稿每次被动过就 +1，语音用它判断采录时的草稿有没有被动过。 */
    var revision = 0L
        private set
    val voiceGate = VoiceDraftGate()

    var text by mutableStateOf("")
        private set
    var scene by mutableStateOf<HomeSceneUi?>(null)
        private set
    var editorOpen by mutableStateOf(false)
        private set
    private var collapsed by mutableStateOf(false)
    /** 坞模式语音成功后 ++。 */
    var dockResultVersion by mutableIntStateOf(0)
        private set

    /**
     * Card shows when not collapsed and either a scene is picked or trimmed text reaches six
     * characters; "  hi  " trims to 2, hidden.
     */
    val showCard: Boolean
        get() = !collapsed && (scene != null || text.trim().length >= 6)

    fun edit(value: String) {
        revision++
        text = value
        scene = null
        collapsed = false
        editorOpen = true
    }

    /**
     * Going through edit still advances revision, then closes the editor that edit opened.
     */
    fun clear() {
        edit("")
        editorOpen = false
    }

    /** 语音识别回包；采录后草稿动过就丢弃。 */
    fun fillFromVoice(value: String, capturedRevision: Long, dock: Boolean) {
        if (revision != capturedRevision) return
        edit(value)
        // Advances only when the transcript was actually applied.
        if (dock) dockResultVersion++
    }

    /** 点联想词：填框 + 换卡，并打开编辑器。 */
    fun pick(value: HomeSceneUi) {
        revision++
        text = value.prompt
        scene = value
        collapsed = false
        editorOpen = true
    }

    /** 收起卡片，用户原话一个字不动。 */
    fun collapse() {
        revision++
        scene = null
        collapsed = true
    }
}
