/*
 * Mutable holder for the current voice session, its disposed flag and a generation count.
 */
package com.rennolix.app.feature.agent

/** 当前语音会话、是否已释放及会话代次。 */
internal class SessionHolder {
    var current: VoiceSession? = null
    var disposed: Boolean = false
    var generation: Int = 0
}
