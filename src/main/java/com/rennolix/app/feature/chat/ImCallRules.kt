/*
 * Holds the call constants and stateless helpers for consent and recording text, room id
 * derivation and redacting signatures from logs.
 */
package com.rennolix.app.feature.chat

import java.util.zip.CRC32

object ImCallRules {
    /**
     * These are the same values the engine uses for its ring window and heartbeat interval.
     */
    const val RING_TIMEOUT_SECONDS = 45
    const val HEARTBEAT_INTERVAL_SECONDS = 20
    const val RECORDING = "RECORDING"
    const val RECORDING_STOPPED = "STOPPED"

    /**
     * Picks one of two fixed strings according to the call mode.
     */
    fun calleeConsentCopy(mode: CallMode): String {
        return when (mode) {
            CallMode.Audio -> "\u8ba2\u5355\u901a\u8bdd\u53ef\u80fd\u4e3a\u7ea0\u7eb7\u53d6\u8bc1\u5f55\u97f3\uff0c\u63a5\u542c\u5373\u540c\u610f"
            CallMode.Video -> "\u8ba2\u5355\u901a\u8bdd\u53ef\u80fd\u4e3a\u7ea0\u7eb7\u53d6\u8bc1\u5f55\u97f3\u5f55\u50cf\uff0c\u63a5\u542c\u5373\u540c\u610f"
        }
    }

    fun cloudRecordingVisible(orderCall: Boolean, inCall: Boolean): Boolean {
        return orderCall && inCall
    }

    /**
     * RECORDING and STOPPED each get their own label; null or any other status gets the third.
     */
    fun cloudRecordingLabel(status: String?): String {
        return when {
            status == RECORDING -> "\u505c\u6b62\u4e91\u7aef\u5f55\u5236"
            status == RECORDING_STOPPED -> "\u4e91\u7aef\u5f55\u5236\u5df2\u505c\u6b62"
            else -> "\u5f00\u542f\u4e91\u7aef\u5f55\u5236"
        }
    }

    fun trtcRoomId(callSessionId: String): Long {
        val crc = CRC32()
        crc.update(callSessionId.toByteArray(Charsets.UTF_8))
        // The mask clears the sign bit so the id is a non-negative 31-bit value. For example, a
        // CRC of 0x80000001 becomes 1.
        return crc.value and 0x7fffffffL
    }

    private val USER_SIG_JSON_REGEX = Regex(""""userSig"\s*:\s*"[^"]*"""")
    /**
     * The replacement keeps the leading ? or &, so "x?userSig=abc&a=1" becomes
     * "x?userSig=***&a=1".
     */
    private val USER_SIG_QUERY_REGEX = Regex("""([?&])userSig=[^&\s]+""")

    /** 诊断日志/异常文案脱敏：保证 userSig 不进入日志 */
    fun redactUserSig(text: String): String {
        return text
            .replace(USER_SIG_JSON_REGEX, "\"userSig\":\"***\"")
            .replace(USER_SIG_QUERY_REGEX) { match -> "${match.groupValues[1]}userSig=***" }
    }
}
